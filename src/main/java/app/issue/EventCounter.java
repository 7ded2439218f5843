package app.issue;

/**
 * Counts onEvent calls since the last reset; onBegin leaves the count as it is.
 */
public class EventCounter implements BuildListener {
  private int count = 0;
  @Override
  public void reset() { this.count = 0; }
  @Override
  public void onBegin() { }

  @Override
  public void onEvent(IssueBuilder event) {
    count++;
  }

  public int getCount() {
    return count;
  }
}
