/*
 * Custom field kind for the project column. It takes its value set from the context's project item
 * and builds no filter. It reads a project by parsing the first field value as an int id and
 * applies nothing on init. Editing goes through a comment text area, and a field value maps back
 * to its project id as text.
 */
package app.issue;

import java.util.List;

import javax.swing.JComponent;

class ProjectColumn extends CustomFieldKind {
  public ProjectColumn() {
    super(FieldEditors.DEFAULT, "PROJECT", null, null, false);
  }


  @Override
  protected ProjectItem getValueSet(IssueFieldContext context) {
    return context.projectItem;
  }


  @Override
  protected Expression createFilter(Artifact context, CustomFieldAttributes field) {
    return null;
  }


  @Override
  public Object collectValue(List fieldValues, IssueProvider issueProvider, FieldType infoExtension) {
    // Empty input or text that isn't a decimal int gives null; e.g. "42" looks up key 42 using the
    // project item's title column, while "abc" returns null.
    if (fieldValues.isEmpty())
      return null;
    String s = ((CustomFieldValue) fieldValues.get(0)).getText();
    int id;
    try {
      id = Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return null;
    }
    return issueProvider.findByKey(Integer.valueOf(id), FieldEditors.contextOf(issueProvider).projectItem.titleColumn);
  }


  @Override
  public void initValue(ConfiguredField field, IssueStore store, FieldValues currentValues,
    ChangeSet2 changeset) {

    // nothing to apply
  }


  @Override
  public JComponent createEditor(FieldContext context) {
    EditorPanel renderer = context.createPanel(context.getFilter(!context.isNew()));
    CommentTextArea editor = new CommentTextArea();
    context.attachEditor(editor, renderer, false);
    return editor;
  }


  @Override
  protected String getIdString(FieldValue fieldValue, ConfiguredField field) {
    ProjectItem map = getValueSet(field.getSettings());
    Integer projectPk = map.getIdOf(fieldValue);
    // Null when the project item has no id for this value.
    return projectPk != null ? projectPk.toString() : null;
  }
}
