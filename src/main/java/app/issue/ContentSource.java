package app.issue;

/**
 * A value that other parts read as it is now, such as a setting, a sort order or the abort
 * condition of a job. It may have no value yet.
 */
public interface ContentSource {
  boolean hasValue();

  Object getValue();

  /**
   * The changes of the value; by default a value that never changes.
   */
  default ValueChanges getChanges() {
    return ValueChanges.NONE;
  }
}
