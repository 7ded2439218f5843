package app.issue;

/**
 * The upload state of one item: its upload is stopped once the item has no local edits left to
 * send, or no longer exists.
 */
public class TaskStatus {
  private final StoreItem item;

  public TaskStatus(StoreItem item) {
    this.item = item;
  }

  public boolean isStopped() {
    return !item.exists() || !item.hasFlag(Flags.LOCAL);
  }
}
