/*
 * Saves an item into the target only when it has a parent task. tryAssign reports whether it saved
 * anything, while assign skips items without a parent and reports nothing.
 */
package app.issue;

class ValueAssigner extends CopyOperation {
  public boolean tryAssign(FilterOperator target, ObservableHandle item, SessionContext dispatcher, SessionContext context) {
    if (ParentTaskUtil.hasParent(item)) {
      target.save(item, context);
      return true;
    } else
      return false;
  }

  public void assign(FilterOperator target, ObservableHandle item, SessionContext dispatcher, SessionContext context) {
    if (ParentTaskUtil.hasParent(item))
      target.save(item, context);
  }
}
