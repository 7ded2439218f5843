package app.issue;

/**
 * A form row that edits the issue's environment text, with the field context the text is
 * rendered by.
 */
class EnvironmentClause extends TextClause {
  private final IssueFieldContext context;

  EnvironmentClause(FilterOperator operator, IssueField field, IssueFieldContext context) {
    super(operator, field);
    this.context = context;
  }

  public IssueFieldContext getContext() {
    return context;
  }
}
