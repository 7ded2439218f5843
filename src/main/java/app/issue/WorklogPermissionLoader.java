/*
 * Loads work logs as the parent loader does, then asks the server a series of permission questions
 * and stores the answers in the shared state. One call asks about creating a work log for the
 * issue. The remaining calls ask about updating and deleting, once for the first listed work log
 * whose author is the preferred user and once for the first by anyone else. A question that fails
 * authorization is stored as null.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Log;
import org.almworks.util.Util;

public class WorklogPermissionLoader extends WorklogsLoader {
  private final LoadWorklogsWithPermissions state;

  public WorklogPermissionLoader(ProjectContext projectContext, LoadWorklogsWithPermissions state) {
    super(projectContext, state);
    this.state = state;
  }

  @Override
  protected void perform() {
    super.perform();
    String issueKey = state.releaseContext();
    // The value stays null when the call fails authorization, and that null is stored.
    Boolean hidden = null;
    try {
      hidden = (Boolean) invoke("hasPermissionToCreateWorklog", Boolean.class, issueKey);
    } catch (AuthException e) {
      Log.warn(issueKey, e);
    }
    state.setIncludeHidden(hidden);
    List worklogs = state.closeSafely();
    // Without a work log list, no per-entry permission is asked.
    if (worklogs == null)
      return;
    String remoteUser = getPreferredUrl();
    // Entries without an id are skipped when searching.
    WorklogKeys ownWorklog = findEntry(remoteUser, worklogs, true);
    WorklogKeys otherWorklog = findEntry(remoteUser, worklogs, false);
    // Each of the two entries is asked about only if it was found, so an issue with only other
    // people's work logs leaves the own-entry settings unset.
    if (ownWorklog != null) {
      state.setIncludeArchived(getBooleanPermission("hasPermissionToUpdateWorklog", ownWorklog));
      state.setIncludeWatchers(getBooleanPermission("hasPermissionToDeleteWorklog", ownWorklog));
    }
    if (otherWorklog != null) {
      state.setIncludeSubtasks(getBooleanPermission("hasPermissionToUpdateWorklog", otherWorklog));
      state.setIncludeComments(getBooleanPermission("hasPermissionToDeleteWorklog", otherWorklog));
    }
  }

  private Boolean getBooleanPermission(String methodName, WorklogKeys worklog) {
    String id = (String) worklog.get(WorklogKeys.WORKLOG_ID);
    if (id == null)
      return null;
    try {
      Boolean allowed =
        (Boolean) invoke(methodName, Boolean.class, id);
      return allowed;
    } catch (AuthException e) {
      Log.warn(methodName + ":" + id, e);
      return null;
    }
  }

  private WorklogKeys findEntry(String remoteUser, List worklogs, boolean isAuthor) {
    for (Iterator i = worklogs.iterator(); i.hasNext();) {
      WorklogKeys wl = (WorklogKeys) i.next();
      if (wl.get(WorklogKeys.WORKLOG_ID) == null)
        continue;
      if (Util.equals(remoteUser, (String) wl.get(
        WorklogKeys.WORKLOG_AUTHOR)) == isAuthor)
        return wl;
    }
    return null;
  }

  @Override
  protected void prepare() {
    // Clears the work log list before loading.
    state.setWorklogs(null);
  }

  @Override
  public String toString() {
    return "soap(" + state + ")";
  }
}
