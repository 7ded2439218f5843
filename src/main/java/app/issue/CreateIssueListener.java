/*
 * Forwards load callbacks to the owning QuerySyncTask. Each item chunk and its found issues are
 * appended to the owner's lists as they arrive. An error marks progress FAILED. The final result
 * asks progress to change from WORKING to DONE, processes the result and hands the owner to its
 * session when one is set.
 */
package app.issue;

import java.util.Date;
import java.util.List;

class CreateIssueListener implements LoadCallback2 {
  final QuerySyncTask owner;

  CreateIssueListener(QuerySyncTask owner) {
    this.owner = owner;
  }

  @Override
  public void onInterrupted(InterruptedException e) {
    this.owner.onInterrupted(e);
  }

  @Override
  public void onError(AuthException error) {
    this.owner.onError(error);
    this.owner.progress.setState(TaskState.FAILED);
  }

  @Override
  public void onResult(boolean wasSucc, Date lastHitDate, int itemCount, String token) {
    this.owner.progress.changeState(TaskState.WORKING, TaskState.DONE);
    this.owner.processResult();
    if (this.owner.session != null)
      this.owner.session.accept(this.owner);
  }

  @Override
  public void onContext(IssueBuilder contextObject) {
  }

  @Override
  public void onItems(UpdateResult chunk, List issues) {
    // A null chunk is stored as UpdateResult.EMPTY, so each callback still adds one entry.
    this.owner.items.add(chunk != null ? chunk : UpdateResult.EMPTY);
    this.owner.found.addAll(issues);
  }
}
