package app.issue;

/**
 * Binds this field to the notes spec of the field bindings.
 */
final class NotesSpecSelector extends AbstractIssueValueField {
  NotesSpecSelector(String id) {
    super(id);
  }

  @Override
  protected ColumnSpec createValueSource(IssueFieldContext context) {
    return context.fieldBindings.notesSpec;
  }
}
