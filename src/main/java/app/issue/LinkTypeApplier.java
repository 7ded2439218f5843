package app.issue;

class LinkTypeApplier extends StateUpdater {
  final LinkTypeSelector owner;
  final Configuration settings;
  final IssueFieldSet user;
  final LinkEditor field;

  LinkTypeApplier(LinkTypeSelector linkPanel, boolean[] actionMark, Configuration settings, IssueFieldSet user, LinkEditor linkEditor) {
    super(actionMark);
    this.owner = linkPanel;
    this.settings = settings;
    this.user = user;
    this.field = linkEditor;
  }

  /**
   * Stores the editor's link type as the configured default that LinkTypeUpdater reads when there
   * is no parent.
   */
  protected void apply() {
    settings.set(user.LINK_TYPE, LinkTypeValues.valueOf(field));
  }
}
