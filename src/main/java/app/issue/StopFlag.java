package app.issue;

/**
 * A stop condition that is raised once from any thread; a job that checks it stops when it holds
 * Boolean.TRUE.
 */
public class StopFlag implements ContentSource {
  private volatile boolean stopped;

  public void set(boolean stopped) {
    this.stopped = stopped;
  }

  public boolean hasValue() {
    return true;
  }

  public Object getValue() {
    return Boolean.valueOf(stopped);
  }
}
