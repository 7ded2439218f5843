/*
 * Sends one worklog add, update or delete to the server as a SOAP call. perform builds a sanitised
 * worklog from the request and, for an add, checks whether an identical worklog already exists. It
 * then picks the method name and arguments, appends the estimate variant, and invokes it. Add
 * attempts are marked in settings under a key built from the issue, the time spent and the start
 * date. That marker is cleared after the call returns or when a duplicate is found.
 */
package app.issue;

import java.util.Date;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;
import org.almworks.util.Util;

public class WorklogUploader extends SoapTask {
  private static final String ATTEMPT_PREFIX = "createWorklogAttempt";

  private final WorklogUploadChange request;
  private final List args = Collections15.arrayList();
  private String methodName;
  private WorklogKeys worklog;

  public WorklogUploader(ProjectContext context, WorklogUploadChange request) {
    super(context, request.getContext());
    this.request = request;
  }

  @Override
  protected void perform() {
    try {
      getEndpointUrl();
      // Only adds check for duplicates. Finding one returns before the server call, so nothing is
      // uploaded.
      if(request.getTimeSpent() == 1) {
        assert worklog != null;
        if(checkDuplicateAttempt()) {
          return;
        }
      }
      addOperationArgs();
      assert methodName != null;
      // Must follow addOperationArgs, which sets the base method name this suffix extends, and any
      // new estimate argument lands after the operation's own arguments.
      appendEstimateSuffix();
      Log.debug("calling " + methodName + " " + args);
      ChangeTracker startTracker = request.getStartedDate();
      // A change made on the server since the timestamp is a conflict, found before the work log is
      // sent, as a workflow step finds it: the upload's retry after the download sends it once.
      if (startTracker.getTimestamp() != null)
        getIssue(startTracker, request);
      startTracker.throttle();
      Object result = invoke(methodName, Object.class, args.toArray());
      // WORKLOG_UPDATED is preferred and WORKLOG_CREATED is the fallback. With neither, the
      // started time is left unchanged.
      if(result instanceof WorklogKeys) {
        Date ts = (Date) ((WorklogKeys) result).get(WorklogKeys.WORKLOG_UPDATED);
        if(ts == null)
          ts = (Date) ((WorklogKeys) result).get(WorklogKeys.WORKLOG_CREATED);
        if(ts != null) {
          request.setStarted(ts.getTime());
        }
      } else {
        try {
          // Any other result type causes a reread of the issue by the tracker's token to refresh
          // its timestamp and context. An auth failure there is only logged.
          IssueValues issue = (IssueValues) invoke("getIssue", IssueValues.class, startTracker.getToken());
          if (issue != null) {
            Date created = (Date) issue.get(IssueValues.updatedKey);
            // ignore dates earlier than one day after the epoch
            if (created != null && created.getTime() >= 1000L * 60 * 60 * 24)
              startTracker.setTimestamp(created);
            startTracker.setContext(issue);
          }
        } catch (AuthException e) {
          Log.warn(e);
        }
      }
      // Cleared whenever a worklog was built, not only for adds. For an add, this removes the
      // marker that checkDuplicateAttempt wrote.
      if (worklog != null)
        clearAttempt(worklog);
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
  }

  private void getEndpointUrl() {
    WorklogKeys tempWorklog = request.closeSafely();
    if(tempWorklog == null)
      return;
    // Only the id, duration, visibility, comment and start date are copied, so other keys of the
    // request's worklog are not sent.
    worklog = new WorklogKeys();
    validateId(tempWorklog);
    convertDuration(tempWorklog);
    validateVisibility(tempWorklog);
    worklog.put(WorklogKeys.WORKLOG_COMMENT, tempWorklog.get(WorklogKeys.WORKLOG_COMMENT));
    worklog.put(WorklogKeys.START_DATE, tempWorklog.get(WorklogKeys.START_DATE));
  }

  private void validateId(WorklogKeys tempWorklog) {
    // Only updates need an id, and a missing one aborts with MISSING_DATA.
    if(request.getTimeSpent() == 2) {
      String id = (String) tempWorklog.get(WorklogKeys.WORKLOG_ID);
      if (id == null)
        throw new TypedServiceException(this + ": no id on update", "Connector Error", "Connector Error\n\nWorklog ID wasn't set on worklog upload",
          UploadError.MISSING_DATA);
      else
        worklog.put(WorklogKeys.WORKLOG_ID, id);
    }
  }

  private void validateVisibility(WorklogKeys tempWorklog) {
    String gl = Util.NN((String) tempWorklog.get(WorklogKeys.WORKLOG_GROUP_LEVEL));
    String rl = Util.NN((String) tempWorklog.get(WorklogKeys.WORKLOG_ROLE_LEVEL_ID));
    // Empty and null are treated alike. Setting both aborts with INVALID_DATA, and at most one is
    // copied.
    if(gl.length() > 0 && rl.length() > 0) {
      throw new TypedServiceException(this + ": both visibility specified [" + gl + "," + rl + "]", "Connector Error",
        "Connector Error\n\nBoth group visibility and role visibility was specified [" + gl + "][" + rl + "]", UploadError.INVALID_DATA);
    } else if(gl.length() > 0)
      worklog.put(WorklogKeys.WORKLOG_GROUP_LEVEL, gl);
    else if(rl.length() > 0)
      worklog.put(WorklogKeys.WORKLOG_ROLE_LEVEL_ID, rl);
  }

  private void convertDuration(WorklogKeys tempWorklog) {
    String timeSpent = (String) tempWorklog.get(WorklogKeys.TIME_SPENT);
    // Any TIME_SPENT or TIME_SPENT_SECONDS already on the request is only logged; both are
    // recomputed from the milliseconds below.
    if (timeSpent != null && timeSpent.length() > 0) {
      Log.warn("using " + WorklogKeys.TIME_SPENT + " on upload [" + timeSpent + "]");
    }
    Long timeSpentSeconds = (Long) tempWorklog.get(WorklogKeys.TIME_SPENT_SECONDS);
    if (timeSpentSeconds != null) {
      Log.warn("using " + WorklogKeys.TIME_SPENT_SECONDS + " on upload [" + timeSpentSeconds + "]");
    }
    Long timeSpentMillis = (Long) tempWorklog.get(WorklogKeys.TIME_SPENT_MILLISECONDS);
    long seconds;
    String minutes;
    // Milliseconds are truncated to whole minutes in the variable named seconds. For example,
    // 150000 ms gives 2, stored as 120 in TIME_SPENT_SECONDS and "2m" in TIME_SPENT. A missing
    // value, or anything under 60000 ms, aborts with INVALID_DATA.
    if (timeSpentMillis == null || (seconds = timeSpentMillis / 60000) <= 0)
      throw new TypedServiceException("no ms set for worklog [" + timeSpentMillis + "]", "Connector Error", "Connector Error\n\nDuration wasn't set on issue upload or was incorrect [" + timeSpentMillis + "]", UploadError.INVALID_DATA);
    minutes = String.valueOf(seconds);
    worklog.put(WorklogKeys.TIME_SPENT_SECONDS, seconds * 60);
    worklog.put(WorklogKeys.TIME_SPENT, String.valueOf(minutes) + "m");
  }


  private void appendEstimateSuffix() {
    Long newEstimate = request.getParentId();
    // NULL_ID retains the remaining estimate and INVALID_ID auto-adjusts it. Any other value is a
    // new estimate in milliseconds sent as whole minutes, so 5400000 becomes "90".
    if(newEstimate == BaseVersionedItem.NULL_ID) {
      methodName += "AndRetainRemainingEstimate";
    } else if(newEstimate == BaseVersionedItem.INVALID_ID) {
      methodName += "AndAutoAdjustRemainingEstimate";
    } else {
      assert newEstimate != null && newEstimate >= 0;
      methodName += "WithNewRemainingEstimate";
      args.add(String.valueOf(newEstimate / 60000));
    }
  }

  // action 1 adds, 2 updates and 3 deletes a worklog
  private void addOperationArgs() {
    int action = request.getTimeSpent();
    // Adds send the collectItems value, which is also the issue key used for getWorklogs, before
    // the worklog. Updates send only the worklog, and deletes send only releaseContext's value.
    if(action == 1) {
      args.add(request.collectItems());
      args.add(worklog);
      methodName = "addWorklog";
    } else if(action == 2) {
      args.add(worklog);
      methodName = "updateWorklog";
    } else if(action == 3) {
      args.add(request.releaseContext());
      methodName = "deleteWorklog";
    }
  }

  @Override
  protected void prepare() {
    // perform appends to args, so without this reset a second run on the same instance would
    // resend earlier arguments.
    args.clear();
    methodName = null;
  }

  private boolean checkDuplicateAttempt() {
    assert request.getTimeSpent() == 1;
    Log.debug(this + " starting");
    // the stored attempt time is not used; existing worklogs are always checked
    readAttemptTime(worklog);
    long t = 1;
    if(t > 0) {
      Log.debug(this + ": there was previous attempt");
      // A match is treated as already uploaded: its marker is cleared and perform returns without
      // calling the server.
      WorklogKeys existing = findExistingWorklog(worklog, t);
      if(existing != null) {
        Log.debug("duplicate worklog found " +  existing);
        clearAttempt(worklog);
        return true;
      }
    }
    // The marker holds the current time and stays until clearAttempt runs, which perform does only
    // after the server call returns.
    markAttempt(worklog);
    return false;
  }

  /**
   * Finds an existing worklog by the same author with the same time spent and start date.
   * If none found, returns null.
   */
  private WorklogKeys findExistingWorklog(WorklogKeys worklog, long minDate) {
    String issueKey = request.collectItems();
    String author = request.getRequestKey();
    if(author == null)
      return null;
    try {
      WorklogKeys[] arr = (WorklogKeys[]) invoke("getWorklogs", WorklogKeys[].class, issueKey);
      if (arr == null)
        return null;
      // The first match wins. The author is compared ignoring case, the seconds via Long.equals,
      // and the start date to the millisecond.
      for (WorklogKeys wl : arr) {
        if (author.equalsIgnoreCase((String) wl.get(WorklogKeys.WORKLOG_AUTHOR))) {
          Long seconds = (Long)wl.get(WorklogKeys.TIME_SPENT_SECONDS);
          if (seconds != null && seconds.equals(worklog.get(WorklogKeys.TIME_SPENT_SECONDS))) {
            Date date = (Date)wl.get(WorklogKeys.START_DATE);
            if (date != null && date.equals(worklog.get(WorklogKeys.START_DATE))) {
              return wl;
            }
          }
        }
      }
    } catch (AuthException e) {
      // An auth failure counts as no duplicate, so the add goes ahead.
      Log.debug("cannot check worklog is not yet loaded", e);
      return null;
    }
    return null;
  }

  private long readAttemptTime(WorklogKeys worklog) {
    return getSettings().get(attemptKey(worklog));
  }

  private String attemptKey(WorklogKeys worklog) {
    Date startDate = (Date) worklog.get(WorklogKeys.START_DATE);
    // A missing start date becomes 0, so issue ABC-1 with time spent "90m" and no start gives
    // createWorklogAttempt:ABC-1:90m:0. Marking and clearing build the same key from the same
    // worklog.
    long date = startDate == null ? 0 : startDate.getTime();
    String timeSpent = Util.NN((String)worklog.get(WorklogKeys.TIME_SPENT),"");
    return ATTEMPT_PREFIX + ":" + request.collectItems() + ":" + timeSpent + ":" + date;
  }

  public void clearAttempt(WorklogKeys worklog) {
    getSettings().remove(attemptKey(worklog));
  }

  private void markAttempt(WorklogKeys worklog) {
    getSettings().put(attemptKey(worklog), System.currentTimeMillis());
  }

}
