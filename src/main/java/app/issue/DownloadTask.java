package app.issue;

/**
 * A download that is one item of a job: its progress is shown in the job's progress, where the
 * item takes the given weight.
 */
class DownloadTask {
  final Progress progress;
  final double itemWeight;

  DownloadTask(Progress progress, double itemWeight) {
    this.progress = progress;
    this.itemWeight = itemWeight;
  }
}
