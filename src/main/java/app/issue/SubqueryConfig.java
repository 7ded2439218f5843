package app.issue;

/**
 * Narrows the items of a list column to those that another column's query finds: that column, the
 * key that joins the two, and the values it is run over.
 */
public class SubqueryConfig {
  private final ColumnDescriptor column;
  private final Artifact joinKey;
  private final IssueValues2 values;

  public SubqueryConfig(ColumnDescriptor column, Artifact joinKey, IssueValues2 values) {
    this.column = column;
    this.joinKey = joinKey;
    this.values = values;
  }

  public ColumnDescriptor getColumn() {
    return column;
  }

  public Artifact getJoinKey() {
    return joinKey;
  }

  public IssueValues2 getValues() {
    return values;
  }
}
