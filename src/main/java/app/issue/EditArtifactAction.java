package app.issue;

import java.util.List;

/**
 * The issue view's "Edit.EditArtifact": one form for the selected issues of a connection. Its rows
 * come from the connection's filter factory, without the values it sets for a new issue: each row
 * starts from the value that the issues have.
 */
public class EditArtifactAction extends IssueOperation {
  public EditArtifactAction() {
    setDefaultPresentation(ActionTextKey.NAME, "Edit\u2026");
  }

  protected String getActionId(Object param) {
    return "editArtifact";
  }

  protected List buildChanges(List issues, LinkSource settings, Object param) {
    IssueSource source = (IssueSource) LinkActions.single(issues, IssueSource.class);
    IssueFields fields = source.getIssueContext().fieldBindings;
    DefaultSelection selection = new DefaultSelection();
    selection.addItem(fields.typeField.getRef());
    selection.addItem(fields.priorityField.getRef());
    selection.addItem(fields.securityLevelField.getRef());
    selection.addItem(fields.assigneeField.getRef());
    selection.addItem(fields.componentsField.getRef());
    selection.addItem(fields.affectsVersionsField.getRef());
    selection.addItem(fields.fixVersionsField.getRef());
    return source.createFilter(selection, getActionId(param), false).filterCandidates(selection, issues);
  }

  protected String getLabel(List issues) {
    String key = ActionDispatcher.extractSingleKey(issues);
    return key != null ? "Edit " + key : "Edit " + issues.size() + " Issues";
  }
}
