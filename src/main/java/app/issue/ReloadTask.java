/*
 * Connection action whose refresh asks the owning connection's syncer to reload.
 */
package app.issue;

class ReloadTask extends ConnectionAction {
  final JiraConnection2 owner;

  ReloadTask(JiraConnection2 owner) {
    super(owner);
    this.owner = owner;
  }

  protected void refresh() {
    owner.syncer.reload();
  }
}
