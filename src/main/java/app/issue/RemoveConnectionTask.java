/*
 * Removes one handler from the registry's observable list; a null handler, which removeConnection
 * passes when no id matched, is skipped.
 */
package app.issue;

class RemoveConnectionTask implements Runnable {
  final WorkflowTransitionHandler connection;
  final ConnectionRegistry manager;

  RemoveConnectionTask(ConnectionRegistry manager, WorkflowTransitionHandler connection) {
    this.manager = manager;
    this.connection = connection;
  }

  @Override
  public void run() {
    if (connection != null) {
      manager.handlers.remove(connection);
    }
  }
}
