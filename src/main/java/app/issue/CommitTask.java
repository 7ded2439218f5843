/*
 * When run() is called, this passes the stored edit session, commit-now flag and callback to
 * CommitUtil.commit. An ActionException is only logged as a warning and is not rethrown.
 */
package app.issue;

import org.almworks.util.Log;

class CommitTask implements Runnable {
  final ClientFactory callback;
  final boolean commitNow;
  final EditSession changes;
  final TimeTrackingProvider provider1;

  CommitTask(final TimeTrackingProvider provider, EditSession changes, boolean commitNow, final ClientFactory callback) {
    provider1 = provider;
    this.changes = changes;
    this.commitNow = commitNow;
    this.callback = callback;
  }

  public void run() {
    try {
      CommitUtil.commit(changes, commitNow, callback);
    } catch (ActionException e) {
      Log.warn("failed to commit", e);
    }
  }
}
