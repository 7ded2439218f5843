/*
 * Holds a cancellation condition and throws AbortedException from check when its current value is
 * Boolean.TRUE; a null condition is replaced by ConditionSources.EMPTY.
 */
package app.issue;

public class AbortGuard extends TypedValueCache {
  private final ContentSource condition;

  public AbortGuard(ContentSource condition) {
    super();
    this.condition = condition == null ? ConditionSources.EMPTY : condition;
  }

  public void check() {
    if (condition.getValue() == Boolean.TRUE)
      throw new AbortedException();
  }

  public ContentSource getCondition() {
    return condition;
  }
}
