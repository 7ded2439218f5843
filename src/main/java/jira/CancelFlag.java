package jira;

public class CancelFlag extends TypedValueCache {
  private final ContentSource condition;

  public CancelFlag(ContentSource condition) {
    super();
    // A null source is replaced so check never dereferences null.
    this.condition = condition == null ? ConditionSources.EMPTY : condition;
  }

  public void check() {
    // Only a TRUE condition aborts; FALSE or null lets work continue.
    if (condition.getCondition() == Boolean.TRUE)
      throw new OperationCancelledException();
  }

  public ContentSource getCondition() {
    return condition;
  }
}
