/*
 * Adds the worklog record given with each state change to the owner view's records, then
 * dispatches the upload action for the view's issue.
 */
package app.issue;

class ChangeListenerAdapter implements RequestListener {
  final IssueWorklogModelImpl owner;

  ChangeListenerAdapter(IssueWorklogModelImpl issueWorklogModelImpl) {
    owner = issueWorklogModelImpl;
  }

  @Override
  public void onStateChanged(Request request, int state, WorklogRecord worklogRecord) {
    owner.view.getRecords().add(worklogRecord);
    ActionDispatcher.dispatch(FieldRegistry.uploadAction, owner.view.getIssue());
  }
}
