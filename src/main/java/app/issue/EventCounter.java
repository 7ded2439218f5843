package app.issue;

/**
 * Counts issues since the last start; finish leaves the count as it is.
 */
public class EventCounter implements IssueLoadListener {
  private int count = 0;
  @Override
  public void start() { this.count = 0; }
  @Override
  public void finish() { }

  @Override
  public void onIssue(IssueBuilder event) {
    count++;
  }

  public int getCount() {
    return count;
  }
}
