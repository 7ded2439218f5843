package app.issue;

/**
 * Binds this field to the priority field of the field bindings.
 */
final class PropertiesSpecSelector extends AbstractIssueValueField {
  PropertiesSpecSelector(String id) {
    super(id);
  }

  @Override
  protected ColumnSpec createValueSource(IssueFieldContext context) {
    return context.fieldBindings.priorityField;
  }
}
