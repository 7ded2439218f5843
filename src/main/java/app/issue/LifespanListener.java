/*
 * Forwards each view attach to the owning worklog model's attachView with the lifespan and handle;
 * with assertions enabled, it first checks that the view is the owner's own view.
 */
package app.issue;

import org.almworks.util.detach.Lifespan;

class LifespanListener implements ViewListener<WorklogView> {
  private static final boolean assertionsOff = !IssueWorklogModelImpl.class.desiredAssertionStatus();
  final IssueWorklogModelImpl owner;

  LifespanListener(IssueWorklogModelImpl issueWorklogModelImpl) {
    owner = issueWorklogModelImpl;
  }

  @Override
  public void attach(Lifespan lifespan, ObservableHandle handle, WorklogView view) {
    if (!assertionsOff && view != owner.view) throw new AssertionError();
    owner.attachView(lifespan, handle);
  }
}
