package app.issue;

/**
 * Binds this field to the assignee field of the field bindings.
 */
final class QuerySpecSelector extends AbstractIssueValueField {
  QuerySpecSelector(String id) {
    super(id);
  }

  @Override
  protected ColumnSpec createValueSource(IssueFieldContext context) {
    return context.fieldBindings.assigneeField;
  }
}
