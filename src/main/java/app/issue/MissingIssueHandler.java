/*
 * Handles issue keys that were not found on the server. It passes the load listener an issue built
 * from the key and marked deleted, logs and swallows an AuthException, and then always forwards
 * the key to the next visitor when one exists.
 */
package app.issue;

import org.almworks.util.Log;

class MissingIssueHandler implements ComponentVisitor<String> {
  private final IssueLoadListener deleter;
  private final ComponentVisitor next;

  public MissingIssueHandler(IssueLoadListener deleter, ComponentVisitor next) {
    this.deleter = deleter;
    this.next = next;
  }

  @Override
  public void accept(String key) {
    try {
      IssueBuilder b = new IssueBuilder();
      b.setValue(IssueField.KEY, key);
      b.setValue(IssueField.DELETED, Boolean.TRUE);
      Log.warn("RMID: deleting issue " + key + " because it's not found on server");
      deleter.onIssue(b);
    } catch (AuthException e) {
      Log.warn(e);
    }
    if (next != null)
      next.accept(key);
  }
}
