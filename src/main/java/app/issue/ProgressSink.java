package app.issue;

/**
 * Receives the progress of a job: the part done, from 0 to 1, and what it is doing now.
 */
public abstract class ProgressSink {
  public abstract void setProgress(double value, Object activity);

  public abstract void setActivity(Object activity);

  /**
   * The job has ended: all of it is done.
   */
  public void finish() {
    setProgress(1, null);
  }
}
