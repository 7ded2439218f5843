package app.issue;

/**
 * The most items that a list column shows.
 */
public class ItemLimit {
  private final int limit;

  public ItemLimit(int limit) {
    this.limit = limit;
  }

  public int getLimit() {
    return limit;
  }
}
