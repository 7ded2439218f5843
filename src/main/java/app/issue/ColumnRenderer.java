package app.issue;

/**
 * Draws one value of an issue, such as its key or its summary, into a list cell. The cell's value
 * is the issue or a reference to it.
 */
public class ColumnRenderer implements CellRenderer {
  private final FilterOperator field;

  public ColumnRenderer(FilterOperator field) {
    this.field = field;
  }

  public void render(CellState state, CellCanvas canvas, Object value) {
    Issue issue = value instanceof IssueRef ? ((IssueRef) value).getIssue() : (Issue) value;
    Object text = issue == null ? null : field.getValue(issue.getSessionContext());
    if (text != null)
      canvas.appendText(String.valueOf(text));
  }
}
