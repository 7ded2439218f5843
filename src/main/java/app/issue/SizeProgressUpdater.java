package app.issue;

class SizeProgressUpdater implements ResponseProgressListener {
  private long bytesReceived;

  final DownloadTask task;

  SizeProgressUpdater(final DownloadTask task) {
    this.task = task;
    this.bytesReceived = 0;
  }

  public void updateProgress(StringBuilder stats) {
    // falls back to a fixed size estimate while the total is unknown
    long total = bytesReceived > 0 ? bytesReceived : 1552000;
    final int wrote = stats.length();
    // The fraction is characters written over total. For example, 776000 characters against
    // 1552000 gives 0.5. Nothing caps it at 1.0.
    task.progress.update(1.0F * wrote / total, wrote, (int) bytesReceived, task.itemWeight);
  }

  public void setTotalBytes(long totalBytes) {
    bytesReceived = totalBytes;
  }
}
