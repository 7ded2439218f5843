package app.issue;

/**
 * A form row that edits a one-line text field, such as the summary, through its operator.
 */
class TextClause implements QueryClause {
  private final FilterOperator operator;
  private final IssueField field;

  TextClause(FilterOperator operator, IssueField field) {
    this.operator = operator;
    this.field = field;
  }

  public FilterOperator getOperator() {
    return operator;
  }

  public IssueField getField() {
    return field;
  }
}
