package app.issue;

/**
 * Binds this field to the resolution field of the field bindings.
 */
final class ResolutionKey extends AbstractIssueValueField {
  ResolutionKey(String id) {
    super(id);
  }

  @Override
  protected ColumnSpec createValueSource(IssueFieldContext context) {
    return context.fieldBindings.resolutionField;
  }
}
