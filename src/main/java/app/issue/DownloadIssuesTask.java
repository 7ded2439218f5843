/*
 * Runnable that runs the job's issue download on an executor thread.
 */
package app.issue;

class DownloadIssuesTask implements Runnable {
  final IssueSyncJob job;

  DownloadIssuesTask(IssueSyncJob job) {
    this.job = job;
  }

  @Override
  public void run() {
    job.downloadIssues();
  }
}
