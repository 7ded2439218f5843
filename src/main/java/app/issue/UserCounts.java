package app.issue;

/**
 * The number of users that a connection knows, as UserGroupField.refreshCounts last counted them.
 */
public class UserCounts {
  private int count;

  public synchronized void setCount(int count) {
    this.count = count;
  }
}
