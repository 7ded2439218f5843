/*
 * Asks the registry's factory to refresh, passing the registry's detacher and handler
 * subscription.
 */
package app.issue;

class RefreshTask3 implements Runnable {
  final ConnectionRegistry manager;

  RefreshTask3(ConnectionRegistry manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    manager.factory.refresh(manager.detacher, manager.subscription);
  }
}
