/*
 * Synchronizes issues in two threads that share one pending list: the download side fills it
 * through a listener, and the update side drains it in batches into the local store. The pending
 * list is also the lock and the wake-up signal, and finished tells the update side whether the
 * download is still running, succeeded or failed. startSync runs both sides in the background,
 * while startUpdate runs the update on the caller's thread. The update side then reports the
 * changed items and the newest update stamp to the callback.
 */
package app.issue;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

class IssueSyncJob {
  /**
   * The update thread waits at most this many milliseconds per try, then checks the queue and the
   * finished flag again.
   */
  private static final int WAIT_TIMEOUT = 1000;
  final List pending = Collections15.arrayList();
  /**
   * Null while downloading, TRUE after a successful download and FALSE after a failed one; only
   * downloadIssues sets it, under the pending lock.
   */
  private Boolean finished = null;
  private final JiraContext context;
  private final IssueStore store;
  private final Environment query;
  final LoadCallback2 callback;
  private final JiraClient client;
  private final Progress issuesProgress = new Progress("LI", "Downloading issues");
  private final Progress dbProgress = new Progress("UI", "Updating DB");
  private final LinkVisitor filter;
  /**
   * The total used for progress; it stays -1 until the download listener finishes and copies in
   * its real count.
   */
  final IntCounter counter = new IntCounter(-1);
  /**
   * The newest update stamp seen, with the key id and string that were current when it was taken;
   * markFailed clears all three.
   */
  private Date lastUpdated = null;
  private int lastUpdatedCount = 0;
  private String lastUpdatedKey = null;
  private boolean failed = false;

  IssueSyncJob(JiraContext context,
    IssueStore store,
    Environment query,
    LoadCallback2 callback,
    JiraClient client,
    LinkVisitor filter)
  {
    this.context = context;
    this.store = store;
    this.query = query;
    this.callback = callback;
    this.client = client;
    this.filter = filter;
  }


  /**
   * Feeds the pending queue through an IssueDownloadListener and always sets finished in the
   * finally block, so a waiting updateIssues wakes even when the filter throws something other
   * than AuthException.
   */
  final void downloadIssues() {
    boolean success = false;
    try {
      context.getPermissions().onSyncStarted(query);
      // A fresh counter per download, so the job's total is replaced only once the listener's
      // finish runs.
      IntCounter newCounter = new IntCounter(0);
      IssueDownloadListener listener = new IssueDownloadListener(this, newCounter);
      filter.apply(client, listener, issuesProgress);
      success = true;
    } catch (AuthException e) {
      callback.onError(e);
    } finally {
      // A generic error is added only when getErrors gives null, so an error the filter already
      // recorded is not joined by a second message.
      if (!success && issuesProgress.getErrors((List) null) == null)
        issuesProgress.addError("Download failed");
      synchronized(pending) {
        finished = success ? Boolean.TRUE : Boolean.FALSE;
        pending.notify();
      }
      issuesProgress.setDone();
    }
  }


  /**
   * Loops until the download ends: it waits for items, takes the whole queue as one batch under
   * the lock, and then stores that batch outside the lock so the download can keep going. The
   * finally block always reports the items and the result, even when the loop failed.
   */
  final void updateIssues() {
    boolean success = false;
    UpdateResult coordinator = null;
    List affectedUris = Collections15.arrayList();
    int processed = 0;
    try {
      while (true) {
        List localPending;
        synchronized (pending) {
          // The timed wait lets the loop check the state again even if a notify comes before the
          // wait starts.
          while (pending.size() == 0 && finished == null)
            pending.wait(WAIT_TIMEOUT);
          // A failed download stops the update at once, even if issues are still queued; those
          // issues are not stored.
          if (finished == Boolean.FALSE)
            throw new DownloadFailedException();
          // The loop ends only once the queue is empty after success, so the last items queued
          // before finish are still stored.
          if (pending.size() == 0 && finished == Boolean.TRUE)
            break;
          localPending = Collections15.arrayList(pending);
          pending.clear();
        }

        ComponentPair loaded = processBatch(processed, localPending);
        // The coordinator reported at the end comes from the last batch alone, and a batch that
        // touched no issues sets it to EMPTY.
        if (loaded == null)
          coordinator = UpdateResult.EMPTY;
        else {
          coordinator = (UpdateResult) loaded.getSecond();
          affectedUris.addAll((Collection) loaded.getFirst());
        }
        // Deleted issues count here too, although processBatch skipped them in its own running
        // count; for example, a batch of 10 with 2 deletions adds 10.
        processed += localPending.size();
        updateProgress(processed);
      }

      success = true;
      dbProgress.setDone();
    } catch (InterruptedException e) {
      callback.onInterrupted(e);
    } catch (DownloadFailedException stopped) {
      // ignore
    } finally {
      try {
        if (!success)
          Log.debug("updateIssues unsuccessful");
        callback.onItems(coordinator, affectedUris);
        notifyResult(success);
      } catch (Exception e) {
        Log.error(e);
      }
    }
  }

  /**
   * Stores one batch and returns the stored items with the last coordinator, or null when no issue
   * was stored. A deleted issue only looks up its coordinator by key, while any other issue goes
   * through createEditor. Cancellation is checked before each issue.
   */
  private ComponentPair processBatch(int processed, List pending) {
    UpdateResult coordinator = null;
    IssueFields config = context.getContainer().fieldBindings;
    List affectedUris = Collections15.arrayList();
    IssueDetailsDownloader detailIssueDownloader = (IssueDetailsDownloader) context.getAttribute(IssueDetailsDownloader.LOG);
    for (int i = 0; i < pending.size(); i++) {
      IssueBuilder builder = (IssueBuilder) pending.get(i);
      // Cancelling the query stops the batch here, between issues.
      query.checkCancelled();
      Boolean deleted = (Boolean) builder.getValue(IssueField.DELETED);
      if (deleted != null && deleted) {
        String key = (String) builder.getValue(IssueField.KEY);
        // A deleted issue without a key cannot be matched locally and is skipped.
        if (key == null) {
          assert false : builder;
          continue;
        }
        UpdateResult cd = config.findByName(store, key);
        if (cd != null)
          coordinator = cd;
      } else {
        Pair updated = config.createEditor(store, builder);
        // The processed parameter is local, so these increments only move the progress bar during
        // the batch.
        processed++;
        updateProgress(processed);

        ArtifactValue issue = updated == null ? null : (ArtifactValue) updated.getFirst();
        // One issue that fails to store marks the whole job failed, which clears and then freezes
        // the update stamp that is reported.
        if (issue == null) {
          markFailed();
        } else {
          coordinator = (UpdateResult) updated.getSecond();
          affectedUris.add(issue);
          trackUpdated(builder);
          // Only issues with a coordinator are compared with their previous value and may be
          // queued for a detail download.
          if(coordinator != null) {
            ArtifactValue before = issue.getPrevious();
            recordIfChanged(issue, before, detailIssueDownloader);
          }
        }
      }
    }
    return affectedUris.isEmpty() ? null : ComponentPair.of(affectedUris, coordinator);
  }

  /**
   * Runs under the pending lock, the same lock that trackUpdated uses, so the two never
   * interleave.
   */
  private void markFailed() {
    synchronized(pending) {
      failed = true;
      lastUpdated = null;
      lastUpdatedCount = 0;
      lastUpdatedKey = null;
    }
  }

  /**
   * Keeps the latest UPDATED date, unless the job has failed. The key id and string change only
   * when both are present, so they may belong to an earlier issue than the date does. For example,
   * if the newest issue lacks KEY_ID, lastUpdated moves forward while lastUpdatedCount keeps its
   * previous value.
   */
  private void trackUpdated(IssueBuilder builder) {
    Date updated = (Date) builder.getValue(IssueField.UPDATED);
    if (updated != null) {
      synchronized(pending) {
        if (!failed && (lastUpdated == null || updated.after(lastUpdated))) {
          lastUpdated = updated;
          Integer id = (Integer) builder.getValue(IssueField.KEY_ID);
          String key = (String) builder.getValue(IssueField.UPDATED_STRING);
          if(id != null && key != null) {
            lastUpdatedCount = id;
            lastUpdatedKey = key;
          }
        }
      }
    } else {
      Log.warn("no <updated> in " + builder);
    }
  }

  private void recordIfChanged(ArtifactValue nextValue, ArtifactValue before, IssueDetailsDownloader detailIssueDownloader) {
    if(filter.matches(nextValue, before))
      detailIssueDownloader.enqueue(nextValue.getFieldValue(), false); // enqueue for full download
  }

  private void updateProgress(int processed) {
    double progress;
    String desctiption;
    int total = counter.get();
    // Without a known total, each item adds 0.001; for example, 50 items give 0.05. With a total
    // of 200, 50 items give 0.25.
    if (total <= 0) {
      progress = 0.001;
      desctiption = "Updating DB (" + processed + ")";
    } else {
      progress = 1 / (double) total;
      desctiption = "Updating DB (" + processed + " of " + total + ")";
    }
    // The value is clamped to the range 0 to 0.95; only setDone in updateIssues makes the bar
    // complete.
    float pr = Math.min(Math.max((float) progress * processed, 0F), .95F);
    dbProgress.setProgress(pr, desctiption);
  }

  public void startSync() {
    scheduleDownload();
    scheduleUpdate();
  }

  private void scheduleDownload() {
    // Each task gets its own new owner object, so the download and the update can run side by
    // side.
    BackgroundExecutor.forOwner(new Object()).execute(new DownloadIssuesTask(this));
  }

  private void scheduleUpdate() {
    BackgroundExecutor.forOwner(new Object()).execute(new UpdateIssuesTask(this));
  }


  public void startUpdate() {
    scheduleDownload();
    updateIssues();
  }

  private void notifyResult(boolean success) {
    callback.onResult(success, lastUpdated, lastUpdatedCount, lastUpdatedKey);
  }

  /**
   * Gives the download and the database update equal halves of the overall progress.
   */
  public Progress createProgress() {
    Progress progress = new Progress();
    progress.addChild(issuesProgress, 0.5);
    progress.addChild(dbProgress, 0.5);
    return progress;
  }
}
