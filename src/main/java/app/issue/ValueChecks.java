package app.issue;

import java.util.Iterator;
import java.util.List;

/**
 * The checks that allow a sub-task to be made: the issue types that the project offers must be
 * known and include a sub-task type, and the parent's type must be a known type that is not a
 * sub-task type itself.
 */
public abstract class ValueChecks {
  /**
   * For the project's issue types: each is a stored type, and at least one is a sub-task type.
   */
  public static final ValueChecks LIST_CHECK = new ValueChecks() {
    public boolean isValid(Object value) {
      return isStored(value);
    }

    public boolean allValid(List values) {
      return super.allValid(values) && SelectableItem.FACTORY.hasConflicts(values);
    }
  };

  /**
   * For the parent's issue type: a stored type that may have sub-tasks.
   */
  public static final ValueChecks VALUE_CHECK = new ValueChecks() {
    public boolean isValid(Object value) {
      return isStored(value) && !ParentTaskUtil.isSubtask(value);
    }
  };

  public abstract boolean isValid(Object value);

  /**
   * True when there are values and each of them is valid.
   */
  public boolean allValid(List values) {
    if (values == null || values.isEmpty())
      return false;
    for (Iterator ii = values.iterator(); ii.hasNext();) {
      if (!isValid(ii.next()))
        return false;
    }
    return true;
  }

  static boolean isStored(Object value) {
    return value instanceof FieldValue2 && ((FieldValue2) value).getArtifact() != null;
  }
}
