/*
 * Uploads an issue's pending changes over SOAP. perform checks the session, fetches the issue and
 * checks again, then sends field and property updates in one updateIssue call and merges the
 * server's answer. Finally it adds and edits comments, and refreshes the issue if either step
 * changed anything. An InterruptedException from any step is rethrown unchecked as a
 * RuntimeInterruptedException.
 */
package app.issue;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;
import org.almworks.util.TypedKey;

public class UploadIssueTask extends SoapTask {
  private final UpdateRequest update;

  public UploadIssueTask(ProjectContext context, UpdateRequest req) {
    super(context, req.getContext());
    update = req;
  }

  @Override
  protected void perform() {
    ChangeTracker changes = update.getUpdate();
    getSession().check();
    try {
      IssueValues issue = getIssue(changes, update);
      getSession().check();
      applyUploads(changes, issue);
      uploadAndRecord(changes);
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
  }

  private void uploadAndRecord(ChangeTracker tracker) throws InterruptedException {
    String token = tracker.getToken();
    boolean hadChanges = false;
    try {
      IssueRequestParams params = tracker.getChangeSet();
      ComponentPair comments = CommentData.DEFAULT_FILTER.split(params.getAttachmentsCopy());
      // Both calls always run, since |= evaluates its right side; CommentData.DEFAULT_FILTER
      // splits the attachment copy into comments to add and comments to edit.
      hadChanges |= addComments(tracker, params, token, (List) comments.getFirst()) > 0;
      hadChanges |= editComments(tracker, params, token, (List) comments.getSecond());
    } finally {
      // Placed in finally, so the issue is refreshed even when editComments throws after
      // addComments added something.
      if (hadChanges) {
        refreshIssue(token, tracker);
      }
    }
  }

  private void applyUploads(ChangeTracker changes, IssueValues issue) {
    String token = changes.getToken();
    List<RemoteFieldValue> updaters = Collections15.arrayList();
    Set<TypedKey<?>> toRemove = Collections15.hashSet();
    Set<Object> paramsToRemove = Collections15.hashSet();
    List<SetConverter> converters = Collections15.arrayList();
    IssueRequestParams vals = changes.getChangeSet();
    updateFields(vals, null, updaters, toRemove, converters, IssueField.PROJECT_ID);
    updateProperties(vals, null, updaters, paramsToRemove, null);
    // With no updaters there is no server call, and the change set, timestamp and context stay as
    // they were.
    if (updaters.size() > 0) {
      RemoteFieldValue[] array = updaters.toArray(new RemoteFieldValue[updaters.size()]);
      IssueValues updatedIssue = (IssueValues) invoke("updateIssue", IssueValues.class, token, array);
      // The flag from update.releaseContext decides whether an ignored upload that is not optional
      // is thrown or only logged.
      boolean reportErrors = update.releaseContext();
      for (SetConverter converter : converters) {
        try {
          converter.merge(updatedIssue, issue);
        } catch (UploadIgnoredException e) {
          if (!removeIfOptional(converter, toRemove)) {
            if (reportErrors) throw e;
            else Log.warn("upload warning", e);
          }
        }
      }
      // Removal happens after every converter has merged, so removeIfOptional can still take keys
      // out of toRemove.
      vals.removeValues(toRemove);
      vals.removeParams(paramsToRemove);
      // The timestamp follows the server's updated value only when the response carries one.
      Date date = (Date) updatedIssue.get(IssueValues.updatedKey);
      if (date != null)
        changes.setTimestamp(date);
      changes.setContext(updatedIssue);
    }
  }

  private boolean removeIfOptional(SetConverter converter, Set<TypedKey<?>> toRemove) {
    if (converter instanceof FieldMatchValidator) {
      FieldMatchValidator vc = (FieldMatchValidator) converter;
      TypedKey key = vc.getKey();
      // Only the assignee and reporter user checks are optional: their key leaves toRemove, so
      // removeValues is not given it, and the error is swallowed.
      if (key == IssueField.ASSIGNEE_USER || key == IssueField.REPORTER_USER) {
        toRemove.remove(key);
        return true;
      }
    }
    return false;
  }

  @Override
  protected void prepare() {
  }

  @Override
  public String toString() {
    return "soap(" + update + ")";
  }
}
