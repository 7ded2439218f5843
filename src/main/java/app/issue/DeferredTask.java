/*
 * A Runnable that, when run, calls retryPending on its owning SyncController.
 */
package app.issue;

class DeferredTask implements Runnable {
  final SyncController owner;

  DeferredTask(SyncController owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.retryPending();
  }
}
