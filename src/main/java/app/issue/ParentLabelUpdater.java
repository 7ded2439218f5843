/*
 * On refresh, shows the parent row only when the source has a parent key, then fills in the
 * parent's name and a "Parent:" label.
 */
package app.issue;

class ParentLabelUpdater implements Refreshable {
  final ObservableHandle source;
  final ComponentBinder owner;

  ParentLabelUpdater(ComponentBinder owner, ObservableHandle source) {
    this.owner = owner;
    this.source = source;
  }

  @Override
  public void refresh() {
    String id = ParentTaskUtil.getParentKey(source);
    boolean show = id != null;
    owner.owner.parentRowPanel.setVisible(show);
    if (show) {
      // An empty key is shown as <New>, and the name field gets empty text when no parent record
      // is found.
      if (id.length() == 0)
        id = "<New>";
      IssueType parent = ParentTaskUtil.getParentRecord(source);
      String summary = parent != null ? parent.getName() : "";
      owner.owner.parentField.setText(summary);
      owner.owner.parentLabel.setText("Parent: " + id);
    }
  }
}
