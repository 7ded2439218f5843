/*
 * Runnable that runs the job's database update on an executor thread.
 */
package app.issue;

class UpdateIssuesTask implements Runnable {
  final IssueSyncJob job;

  UpdateIssuesTask(IssueSyncJob job) {
    this.job = job;
  }

  @Override
  public void run() {
    job.updateIssues();
  }
}
