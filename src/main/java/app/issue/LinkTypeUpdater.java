/*
 * Fills the link editor from context each time apply runs. If the source has a parent issue, the
 * editor gets that parent and the control is disabled. Otherwise the editor gets the link type
 * stored in the request model, and the control is enabled again.
 */
package app.issue;

class LinkTypeUpdater extends StateUpdater {
  final IssueFieldBinding owner;
  final ObservableHandle source;
  final IssueFieldSet user;
  final ComponentBinding field;
  final CommentTextArea button;
  final RequestModel settings;

  LinkTypeUpdater(IssueFieldBinding linkPanel, ObservableHandle source, IssueFieldSet user, ComponentBinding linkEditor, CommentTextArea inboundCheckbox, RequestModel settings) {
    this.owner = linkPanel;
    this.source = source;
    this.user = user;
    this.field = linkEditor;
    this.button = inboundCheckbox;
    this.settings = settings;
  }

  protected void apply() {
    FieldValue2 parent = ParentTaskUtil.getParentIssue(source, user);
    if (parent != null) {
      owner.updateValue(parent, field);
      button.setEnabled(false);
    } else {
      RequestModel connection = settings;
      FieldValue2 def = (FieldValue2) connection.get(user.LINK_TYPE);
      owner.updateValue(def, field);
      button.setEnabled(true);
    }
  }
}
