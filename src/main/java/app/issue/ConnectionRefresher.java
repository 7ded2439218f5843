/*
 * Refreshes the owner's sync manager with the owner's current session settings, read anew on each
 * call.
 */
package app.issue;

class ConnectionRefresher implements Refreshable {
  final JiraConnection owner;

  ConnectionRefresher(JiraConnection owner) {
    this.owner = owner;
  }

  @Override
  public void refresh() {
    owner.syncManager.refresh((ConnectionSettings) owner.sessionState.getValue());
  }
}
