/*
 * Binds this field to the security level field of the field bindings.
 */
package app.issue;

final class DetailsSpecSelector extends AbstractIssueValueField {
  DetailsSpecSelector(String id) {
    super(id);
  }

  @Override
  protected ColumnSpec createValueSource(IssueFieldContext context) {
    return context.fieldBindings.securityLevelField;
  }
}
