/*
 * Receives each downloaded issue, counts it, and passes it to the job's callback and pending queue
 * while waking the update thread; on finish the counted total becomes the job's progress total.
 */
package app.issue;

class IssueDownloadListener implements IssueLoadListener {
  final IntCounter counter;

  final IssueSyncJob job;

  IssueDownloadListener(IssueSyncJob job, IntCounter counter) {
    super();
    this.job = job;
    this.counter = counter;
  }

  @Override
  public void start() {
  }

  @Override
  public void onIssue(IssueBuilder builder) {
    synchronized (job.pending) {
      // Counting, the callback and the enqueue all happen under the queue's lock, so the update
      // thread never sees an issue that has not been counted.
      counter.increment();
      job.callback.onContext(builder);
      job.pending.add(builder);
      job.pending.notify();
    }
  }

  @Override
  public void finish() {
    int realCount = counter.get();
    job.counter.set(realCount);
  }
}
