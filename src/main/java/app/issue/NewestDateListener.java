/*
 * Load callback that records a SyncState from the final result of a load and passes interruptions
 * and errors to its SyncController. getResult stays null until a final result with a usable date
 * arrives. When an issue is given, errors also add a failure event for it to the controller's
 * environment.
 */
package app.issue;

import java.util.Date;
import java.util.List;

import org.almworks.util.Log;

class NewestDateListener implements LoadCallback2 {
  private SyncState result;
  private final FieldValue issue;
  final SyncController owner;

  public NewestDateListener(SyncController owner, FieldValue issue) {
    this.owner = owner;
    this.result = null;
    this.issue = issue;
  }

  @Override
  public void onInterrupted(InterruptedException reason) {
    owner.onInterrupted( reason);
  }

  @Override
  public void onError(AuthException reason) {
    if (issue != null) {
      owner.environment.getFailures().add(
        new IssueHistoryEvent(issue, reason, owner.connection, SyncController.toStatusCategory(reason)));
    }
    owner.onError( reason);
  }

  @Override
  public void onResult(boolean last, Date newestDate, int count, String serverKey) {
    if (last && newestDate != null) {
      long ms = newestDate.getTime();
      // Times under 86400000 ms, one day after the epoch, are rejected, and any earlier result is
      // kept.
      if (ms < 86400000L) {
        assert false : newestDate;
        Log.warn("newestDate " + newestDate);
        // sanity check
        return;
      }
      result = new SyncState(ms, count, serverKey);
    }
  }

  @Override
  public void onItems(UpdateResult delta, List missingFields) {
  }

  @Override
  public void onContext(IssueBuilder key) {
  }

  public SyncState getResult() {
    return result;
  }
}
