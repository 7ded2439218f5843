package app.issue;

/**
 * Runs one synchronization of the controller's connection in the background. The handler, if
 * any, gets the outcome: true and null after a sync, false and the failure when it fails. A sync
 * that does not run gives no outcome.
 */
class SyncRunnable implements Runnable {
  final SyncController owner;
  final IssueScope scope;
  final ActionHandler handler;

  SyncRunnable(SyncController owner, IssueScope scope, ActionHandler handler) {
    this.owner = owner;
    this.scope = scope;
    this.handler = handler;
  }

  public void run() {
    Pair result;
    try {
      result = owner.doSync(scope);
    } catch (AuthException e) {
      owner.onError(e);
      if (handler != null)
        handler.handle(Boolean.FALSE, e);
      return;
    }
    if (handler != null && result != null)
      handler.handle(result.getFirst(), result.getSecond());
  }
}
