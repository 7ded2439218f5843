/*
 * Reports download progress to a sink, using a no-op listener when given null. With a positive
 * total, update reports a clamped fraction and an "N of M" count, and advance moves the running
 * count. Otherwise update reports only an activity text built from the byte sizes passed in.
 */
package app.issue;

class DownloadProgressReporter {
  private final ProgressSink progress;
  /**
   * -1 marks the total as unknown; isTotalKnown treats zero as known, but update still takes the
   * size-only branch for zero.
   */
  private int total = -1;
  private int current = 0;

  public DownloadProgressReporter(ProgressSink progress) {
    this.progress = progress != null ? progress : new NoOpListener();
  }

  public boolean isTotalKnown() {
    return total >= 0;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public void update(float factor, int delta, int totalDelta, int total) {
    if (this.total > 0) {
      // With total 10 and current 4, advance's zero factor gives 4, reported as 0.4 and
      // "Downloading (4 of 10)"; sums past the total are capped at it.
      int downloaded = Math.max(0, Math.min(current + (int) (factor * total), this.total));
      progress.setProgress((double) (((float) downloaded) / this.total), (Object) ("Downloading (" + downloaded + " of " + this.total + ")"));
    } else {
      if (delta > 0) {
        String msg = Formats.formatSize(delta);
        if (totalDelta > 0)
          msg = msg + " of " + Formats.formatSize(totalDelta);
        progress.setActivity("Downloading (" + msg + ")");
      } else
        progress.setActivity("Downloading");
    }
  }

  public void advance(int delta) {
    current += delta;
    update(0, 0, 0, 0);
  }

}
