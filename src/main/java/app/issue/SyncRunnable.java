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
      owner.problem = null;
    } catch (AuthException e) {
      owner.problem = e.getMessage();
      owner.onError(e);
      if (handler != null)
        handler.handle(Boolean.FALSE, e);
      return;
    } finally {
      // The connection's state, as its views show it, is how its last sync ended.
      ((Mediator) owner.connection.getComponent(Mediator.class)).stateChanged();
    }
    if (handler != null && result != null)
      handler.handle(result.getFirst(), result.getSecond());
  }
}
