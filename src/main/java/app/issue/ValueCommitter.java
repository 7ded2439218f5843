package app.issue;

/**
 * Brings a value over from one side of an editor to the other each time it is committed or
 * refreshed. Committers that share one paused flag do not run inside each other, so a text that
 * one of them sets is not taken back by the other.
 */
abstract class ValueCommitter implements Refreshable {
  private final boolean[] paused;

  ValueCommitter() {
    this(new boolean[1]);
  }

  ValueCommitter(boolean[] paused) {
    this.paused = paused;
  }

  /**
   * The paused flag, for a committer that is to share it.
   */
  boolean[] getListener() {
    return paused;
  }

  public void refresh() {
    commit();
  }

  public void commit() {
    if (paused[0])
      return;
    paused[0] = true;
    try {
      update();
    } finally {
      paused[0] = false;
    }
  }

  protected abstract void update();
}
