/*
 * Adds a handler to the registry's observable list. If it is already listed, an update is
 * signalled at its index instead, so watchers re-read it and no duplicate entry appears.
 */
package app.issue;

class UpsertConnectionTask implements Runnable {
  final WorkflowTransitionHandler connection;
  final ConnectionRegistry manager;

  UpsertConnectionTask(ConnectionRegistry manager, WorkflowTransitionHandler connection) {
    this.manager = manager;
    this.connection = connection;
  }

  @Override
  public void run() {
    int selection = manager.handlers.indexOf(this.connection);
    if (selection >= 0) {
      manager.handlers.updateAt(selection);
    } else {
      manager.handlers.add(this.connection);
    }
  }
}
