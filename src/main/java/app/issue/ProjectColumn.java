package app.issue;

import java.util.List;

import javax.swing.JComponent;

class ProjectColumn extends FieldColumn {
  public ProjectColumn() {
    super(FieldEditors.DEFAULT, "PROJECT", FieldColumn.CONSTRAINT, ValueKind.ENTITY, false);
  }


  @Override
  protected KeyMap getKeyMap(IssueFieldContext context) {
    return context.projectKeys;
  }


  @Override
  protected Expression createExpression(Artifact context, FieldDescriptor field) {
    return null;
  }


  @Override
  public Object parseValue(List fieldValues, ArtifactLookup issueProvider, FieldType infoExtension) {
    // Only the first value is read. Its text must be a decimal project id, otherwise null is
    // returned.
    if (fieldValues.isEmpty())
      return null;
    String s = ((CustomFieldValue) fieldValues.get(0)).getText();
    int id;
    try {
      id = Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return null;
    }
    return issueProvider.findRef(Integer.valueOf(id), FieldEditors.contextOf(issueProvider).projectItem);
  }


  @Override
  public void applyChanges(ConfiguredField field, IssueStore store, FieldValues currentValues,
    ChangeSet2 changeset) {

    // nothing to apply
  }


  @Override
  public JComponent createEditor(FieldContext context) {
    ValueRenderer renderer = context.createRenderer(context.getModel(!context.isNew()));
    CommentTextArea editor = new CommentTextArea();
    context.attach(editor, renderer, false);
    return editor;
  }


  @Override
  protected String toText(FieldValue fieldValue, ConfiguredField field) {
    KeyMap map = getKeyMap(field.getContext());
    Integer projectPk = map.keyOf(fieldValue);
    return projectPk != null ? projectPk.toString() : null;
  }
}
