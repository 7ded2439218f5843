// Stand-in for the maker's utility library (not available from any registry): written from this
// project's callers, with only the members they use.
package org.almworks.util.detach;

/**
 * Something to undo once: detach() runs doDetach() the first time only.
 */
public abstract class Detach {
  private boolean myDetached;

  public final void detach() {
    synchronized (this) {
      if (myDetached)
        return;
      myDetached = true;
    }
    doDetach();
  }

  public synchronized boolean isDetached() {
    return myDetached;
  }

  protected abstract void doDetach();
}
