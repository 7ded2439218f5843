/*
 * Wraps a load listener and forwards every call to it, also adding the KEY_ID of each loaded issue
 * to a set the caller supplies. Issues without an id are forwarded but not recorded.
 */
package app.issue;

import java.util.Set;

class IdCollectingListener implements IssueLoadListener {
  private final IssueLoadListener delegate;
  private final Set ids;

  public IdCollectingListener(IssueLoadListener delegate, Set target) {
    this.delegate = delegate;
    this.ids = target;
  }

  @Override
  public void start() {
    this.delegate.start();
  }

  @Override
  public void finish() {
    this.delegate.finish();
  }

  @Override
  public void onIssue(IssueBuilder issue) {
    delegate.onIssue(issue);
    Integer id = (Integer) issue.getValue(IssueField.KEY_ID);
    if (id != null)
      ids.add(id);
  }
}
