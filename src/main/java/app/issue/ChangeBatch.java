package app.issue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * Collects the issues touched by several link changes and reports them to the callback at once.
 */
class ChangeBatch {
  private final Set issues = Collections15.linkedHashSet();

  public void add(Collection ids) {
    issues.addAll(ids);
  }

  public void add(Artifact[] ids) {
    issues.addAll(Arrays.asList(ids));
  }

  /**
   * Nothing is reported when no change was collected.
   */
  public void apply(ChangeCallback callback) {
    if (!issues.isEmpty())
      callback.onChanged(Collections15.arrayList(issues));
  }
}
