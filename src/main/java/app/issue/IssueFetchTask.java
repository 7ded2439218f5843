/*
 * Loads a fixed set of issues in the background and reports progress as each one ends. Each issue
 * key leaves the pending list when it is either finished or skipped. Finishing passes the built
 * issue to the listener; skipping passes the key to the optional result sink. The task keeps
 * running while keys remain. The listener's start and finish calls happen inside the base task's
 * own start and finish.
 */
package app.issue;

import java.util.Collection;

import org.almworks.util.Collections15;

public class IssueFetchTask extends BackgroundTask2 {
  private final Collection issues;
  private final IssueLoadListener listener;
  private final ComponentVisitor resultSink;
  private final FeedFormat result;
  private final int total;
  private int done = 0;

  public IssueFetchTask(ContextProviderSet contextProvider, Collection issueKeys, IssueLoadListener listener,
      ComponentVisitor resultSink, ProgressSink saveCallback, ContentSource access, FeedFormat result) {
    super(SoapMethod.GET_ISSUES, contextProvider, saveCallback, access);
    this.issues = Collections15.arrayList(issueKeys);
    // Fixed when the task is created; progress is measured against it.
    this.total = this.issues.size();
    this.listener = listener;
    this.resultSink = resultSink;
    this.result = result;
  }

  public FeedFormat getResult() {
    return result;
  }

  public Collection getRemainingIssues() {
    return Collections15.arrayList(issues);
  }

  public void finishIssue(String issueKey, IssueBuilder prepared) {
    issues.remove(issueKey);
    listener.onIssue(prepared);
    closeSafely();
  }

  private void closeSafely() {
    // Counts every finish or skip call. For example, 3 calls out of 4 keys give progress 0.75. A
    // total of 0 reports 0 instead of dividing zero by zero.
    done++;
    setProgress(total == 0 ? 0 : (float)done / total, null);
  }

  @Override
  protected void onStart() {
    super.onStart();
    listener.start();
  }

  @Override
  protected void onFinish() {
    listener.finish();
    super.onFinish();
  }

  /**
   * Drops an issue that will not be loaded and reports it to the result sink, if any.
   */
  public void skipIssue(String issueKey) {
    issues.remove(issueKey);
    if (resultSink != null)
      resultSink.accept(issueKey);
    closeSafely();
  }

  @Override
  protected boolean shouldContinue() {
    // Keeps going while any key is neither finished nor skipped.
    return issues.size() > 0;
  }
}
