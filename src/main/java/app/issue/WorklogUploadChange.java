/*
 * Background task for an UPLOAD_WORKLOG_CHANGE call. It carries a worklog's comment, time spent,
 * summary, visibility keys, parent id and a change tracker for the start date. All values are
 * fixed at construction; only the tracker's timestamp can change later, through setStarted.
 */
package app.issue;

import java.util.Date;

public class WorklogUploadChange extends BackgroundTask2 {
  public static final int TYPE_ONE = 1;
  public static final int TYPE_TWO = 2;
  public static final int TYPE_THREE = 3;
  private final String comment;
  private final int timeSpent;
  private final String summary;
  private final WorklogKeys visibility;
  private final Long parentId;
  private final ChangeTracker startedDate;

  public WorklogUploadChange(ContextProviderSet contextProvider, String comment, int timeSpent, String summary,
    WorklogKeys keys, Long parentId, Progress progress, ContentSource contentSource, ChangeTracker startedDate)
  {
    super(SoapMethod.UPLOAD_WORKLOG_CHANGE, contextProvider, progress, contentSource);
    this.comment = comment;
    this.timeSpent = timeSpent;
    this.summary = summary;
    this.visibility = keys;
    this.parentId = parentId;
    this.startedDate = startedDate;
  }

  public int getTimeSpent() {
    return timeSpent;
  }

  /**
   * releaseContext returns the summary, closeSafely returns the visibility keys and collectItems
   * returns the comment.
   */
  public String releaseContext() {
    return summary;
  }

  public WorklogKeys closeSafely() {
    return visibility;
  }

  public String collectItems() {
    return comment;
  }

  public Long getParentId() {
    return parentId;
  }

  public void setStarted(long startDate) {
    // The milliseconds are wrapped in a Date and set on the tracker that getStartedDate returns,
    // so holders of that tracker see the new timestamp.
    startedDate.setTimestamp(new Date(startDate));
  }

  public ChangeTracker getStartedDate() {
    return startedDate;
  }

  public String toString() {
    return "worklog(" + startedDate.getToken() + ")";
  }
}
