package app.issue;

/**
 * An update that must not start again while it runs, so that a change it makes does not echo back
 * into another update. Run it, or bracket other work with beginUpdate and endUpdate.
 */
abstract class UpdateTask implements Runnable {
  private boolean updating;

  /**
   * False when an update is already running; otherwise marks one as running.
   */
  public synchronized boolean beginUpdate() {
    if (updating)
      return false;
    updating = true;
    return true;
  }

  public synchronized void endUpdate() {
    updating = false;
  }

  public void run() {
    if (!beginUpdate())
      return;
    try {
      update();
    } finally {
      endUpdate();
    }
  }

  protected abstract void update();
}
