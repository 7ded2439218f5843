package app.issue;

/**
 * The value of one field of the row's item: what the item holds under the field's attribute.
 */
class FieldEditorModel implements EditorContext {
  private final Artifact attribute;

  FieldEditorModel(Artifact attribute) {
    this.attribute = attribute;
  }

  public Object getValue(EditorParams params) {
    ArtifactValue item = params.getItem();
    return item == null ? null : item.get(attribute);
  }
}
