/*
 * Runs one workflow transition on the server. It collects the changed fields and properties, calls
 * progressWorkflowAction, stores the returned issue values, status and timestamp, and then uploads
 * any pending comments. The action item supplies the change tracker and the counter, and receives
 * the resulting status note and the comment outcome.
 */
package app.issue;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class WorkflowProgressTask extends SoapTask {
  private final WorkflowActionItem action;

  public WorkflowProgressTask(ProjectContext context, WorkflowActionItem action) {
    super(context, action.getContext());
    this.action = action;
  }

  @Override
  protected void prepare() {
  }

  @Override
  protected void perform() {
    try {
      ChangeTracker changeTracker = action.getAction();
      Counter counter = action.releaseContext();
      // The counter's count is the workflow action id; it is sent as a string and later mapped to
      // the returned status.
      int actionId = counter.getCount();
      String sessionId = changeTracker.getToken();
      getIssue(changeTracker, action);
      checkCancelled();
      List fieldValueList = Collections15.arrayList();
      HashSet fieldKeys = Collections15.hashSet();
      HashSet propertyKeys = Collections15.hashSet();
      IssueRequestParams fromParams = counter.getModel();
      IssueRequestParams toParams = changeTracker.getChangeSet();
      // Differences between the counter's model and the tracker's change set go into one list, and
      // the keys sent are recorded separately so they can be cleared afterwards.
      updateFields(fromParams, toParams, fieldValueList, fieldKeys, null, new TypedKey[0]);
      updateProperties(fromParams, toParams, fieldValueList, propertyKeys, null);
      RemoteFieldValue[] fields = (RemoteFieldValue[]) fieldValueList.toArray(
          new RemoteFieldValue[fieldValueList.size()]);
      changeTracker.throttle();
      IssueValues values = (IssueValues) invoke("progressWorkflowAction", IssueValues.class,
          new Object[]{sessionId, String.valueOf(actionId), fields});
      // The sent keys are cleared only after the call returns, so an invocation that throws leaves
      // them pending.
      fromParams.removeValues(fieldKeys);
      fromParams.removeParams(propertyKeys);
      Date createdDate = (Date) values.get(IssueValues.updatedKey);
      if (createdDate != null) {
        changeTracker.setTimestamp(createdDate);
      }
      changeTracker.setContext(values);
      String statusId = (String) values.get(IssueValues.statusKey);
      action.setNote(statusId);
      // A status id that is not a number maps to -1.
      changeTracker.mapIndex(actionId, Util.toInt(statusId, -1));
      boolean uploadedComment = uploadComment(changeTracker, fromParams);
      action.setEnabled(uploadedComment);
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
  }

  private boolean uploadComment(ChangeTracker changeTracker, IssueRequestParams remote) {
    String sessionId = changeTracker.getToken();
    int index = 0;
    try {
      List records = CommentData.DEFAULT_FILTER.filter(remote.getAttachmentsCopy());
      if (records != null) {
        addComments(changeTracker, remote, sessionId, records);
        // index counts the uploaded comments. It stays 0 if addComments throws, so the finally
        // block refreshes the issue only after a successful upload.
        index = records.size();
      }
    } catch (AuthException e) {
      Log.warn("cannot upload comment to the workflow action", e);
      return false;
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    } finally {
      if (index > 0) {
        refreshIssue(sessionId, changeTracker);
      }
    }
    // Also true when the filter returns null and nothing is uploaded.
    return true;
  }

  @Override
  public String toString() {
    return "soap(" + action + ")";
  }

}
