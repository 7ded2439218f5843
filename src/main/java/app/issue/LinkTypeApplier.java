/*
 * When the StateUpdater base runs apply, stores the link type read from the editor binding in the
 * request model under the field set's LINK_TYPE key.
 */
package app.issue;

class LinkTypeApplier extends StateUpdater {
  final IssueFieldBinding owner;
  final RequestModel settings;
  final IssueFieldSet user;
  final ComponentBinding field;

  LinkTypeApplier(IssueFieldBinding linkPanel, boolean[] actionMark, RequestModel settings, IssueFieldSet user, ComponentBinding linkEditor) {
    super(actionMark);
    this.owner = linkPanel;
    this.settings = settings;
    this.user = user;
    this.field = linkEditor;
  }

  protected void apply() {
    settings.set(user.LINK_TYPE, LinkTypeValues.valueOf(field));
  }
}
