/*
 * Loads issues from the server: all of them when no sync state exists, otherwise those matched
 * since the last sync minus a step-back margin. A quick reload first asks the server whether
 * anything changed and, if nothing did, completes the listener without searching. Optional filters
 * restrict the search through an in-filter.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

class ServerChangeReloader implements LinkVisitor {
  private final SyncState serverState;
  private final Set filters;
  private final ContentSource sortOrder;
  /**
   * Defaults are 24 hours (86,400,000 ms) and 3 minutes (180,000 ms); both can be overridden
   * through the named system settings.
   */
  private static final long stepBackMillis = SystemSettings.getNumber("jira.reload.stepback", 24 * 60 * 60000);
  private static final long quickStepBackMillis = SystemSettings.getNumber("jira.reload.stepback.quick", 3 * 60000);
  private final boolean quickReload;

  public ServerChangeReloader(SyncState serverState, Set filters, ContentSource sortOrder, boolean quickReload) {
    this.serverState = serverState;
    this.filters = filters;
    this.sortOrder = sortOrder;
    this.quickReload = quickReload;
  }

  @Override
  public void apply(JiraClient client, IssueLoadListener completion, Progress monitor) {
    final Collection filterPred = Collections15.arrayList();
    if (filters != null && !filters.isEmpty())
      filterPred.add(FilterFactory.createInFilter(filters));
    // An empty sync state forces a full load with no date bound.
    boolean full = serverState.isEmpty();
    if (!full && quickReload) {
      // try checking if anything has changed on the server
      if (isServerUnchanged(filterPred, client, monitor)) {
        Log.debug("nothing has changed on server (" + serverState + ")");
        // start and finish are still called, so the listener sees a completed, empty load.
        completion.start();
        completion.finish();
        return;
      }
    }
    Date resultsSince;
    if (full) {
      resultsSince = null;
    } else {
      long stepBack = quickReload ? quickStepBackMillis : stepBackMillis;
      // Example: a quick reload with lastSync at 12:00 searches from 11:57.
      resultsSince = new Date(serverState.getLastSync() - stepBack);
    }
    if (resultsSince != null) {
      filterPred.add(FilterFactory.createDueAfterFilter(resultsSince));
    }
    // 0: no cap on the number of issues loaded, for a full reload as for an incremental one
    client.searchIssues(Collections.singleton(filterPred), completion, monitor, 0, sortOrder, 1);
  }

  private boolean isServerUnchanged(final Collection filterPred, final JiraClient client, final Progress monitor) {
    int projectId = this.serverState.getProjectCount();
    String serverKey = this.serverState.getServerKey();
    // Without a positive project count or a non-empty server key the check cannot run, so
    // returning false sends the caller on to a search.
    if (projectId <= 0 || serverKey == null || serverKey.length() == 0) {
      return false;
    } else {
      monitor.setProgress(0.1f, "Detecting changes on server");
      return client.matchesIssueKey(projectId, serverKey, Collections.singleton(filterPred), new Progress(), sortOrder);
    }
  }

  @Override
  public boolean matches(ArtifactValue issue1, ArtifactValue issue2) {
    // no incremental ever
    return false;
  }
}
