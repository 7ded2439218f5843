package app.issue;

/**
 * Binds this field to the issue type field of the field bindings.
 */
final class NotesSpecSelector extends AbstractIssueValueField {
  NotesSpecSelector(String id) {
    super(id);
  }

  @Override
  protected ColumnSpec createValueSource(IssueFieldContext context) {
    return context.fieldBindings.typeField;
  }
}
