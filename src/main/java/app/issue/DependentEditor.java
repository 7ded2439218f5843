package app.issue;

/**
 * The editor of the fields that depend on the issue type, the custom fields: when the type does
 * not fit the project, they do not fit either, and the editor names them.
 */
class DependentEditor implements FieldEditorComponent {
  private final IssueFieldSet fields;
  private final FieldEditorComponent typeEditor;

  DependentEditor(IssueFieldSet fields, FieldEditorComponent typeEditor) {
    this.fields = fields;
    this.typeEditor = typeEditor;
  }

  public String getValue(SessionContext context) {
    return typeEditor.getValue(context) == null ? null : AbstractPdmKeyValue.nameOf(fields.dependentOperator);
  }

  public String getChange(SessionContext old, SessionContext current) {
    String oldValue = old == null ? null : getValue(old);
    String newValue = getValue(current);
    return newValue != null && !newValue.equals(oldValue) ? newValue : null;
  }
}
