package app.issue;

/**
 * Binds this field to the status field of the field bindings.
 */
final class OptionsSpecSelector extends AbstractIssueValueField {
  OptionsSpecSelector(String id) {
    super(id);
  }

  @Override
  protected ColumnSpec createValueSource(IssueFieldContext context) {
    return context.fieldBindings.statusField;
  }
}
