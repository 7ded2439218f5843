package app.issue;

/**
 * If a parent is found, the link type comes from the parent and the inbound checkbox is disabled.
 * Otherwise the configured default is used and the checkbox is enabled again.
 */
class LinkTypeUpdater extends StateUpdater {
  final LinkTypeSelector owner;
  final ObservableHandle source;
  final IssueFieldSet user;
  final LinkEditor field;
  final CheckBoxField button;
  final Configuration settings;

  LinkTypeUpdater(LinkTypeSelector linkPanel, ObservableHandle source, IssueFieldSet user, LinkEditor linkEditor, CheckBoxField inboundCheckbox, Configuration settings) {
    this.owner = linkPanel;
    this.source = source;
    this.user = user;
    this.field = linkEditor;
    this.button = inboundCheckbox;
    this.settings = settings;
  }

  protected void apply() {
    FieldValue2 parent = ParentTaskUtil.findParent(source, user);
    if (parent != null) {
      owner.updateValue(parent, field);
      button.setEnabled(false);
    } else {
      Configuration connection = settings;
      FieldValue2 def = (FieldValue2) connection.get(user.LINK_TYPE);
      owner.updateValue(def, field);
      button.setEnabled(true);
    }
  }
}
