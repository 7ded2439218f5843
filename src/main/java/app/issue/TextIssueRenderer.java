package app.issue;

/**
 * Shows a text field's value as it is; no value shows as empty text.
 */
class TextIssueRenderer implements IssueRenderer {
  private final FilterOperator operator;
  private final ColumnDescriptor column;
  private final Artifact field;

  TextIssueRenderer(FilterOperator operator, ColumnDescriptor column, Artifact field) {
    this.operator = operator;
    this.column = column;
    this.field = field;
  }

  public String getText(ObservableHandle issue) {
    Object value = operator.getValue(issue);
    return value == null ? "" : value.toString();
  }

  public String toString() {
    return column + " " + field;
  }
}
