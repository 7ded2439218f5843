package app.issue;

/**
 * Hears about a subscription's range: a part of it that changed, and a selection made in it.
 * Both do nothing unless a listener overrides them.
 */
public abstract class RangeListenerBase {
  /**
   * The items from offset, length of them, have changed.
   */
  public void onRangeChanged(int offset, int length) {
  }

  public void onSelection(Selection selection) {
  }
}
