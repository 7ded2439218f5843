/*
 * Runs the registry's listener registration; start queues it on a background executor.
 */
package app.issue;

class StartManagerTask implements Runnable {
  final ConnectionRegistry manager;

  StartManagerTask(ConnectionRegistry manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    manager.registerListeners();
  }
}
