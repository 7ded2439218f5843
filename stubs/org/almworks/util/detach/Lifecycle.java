// Stand-in for the maker's utility library (not available from any registry): written from this
// project's callers, with only the members they use.
package org.almworks.util.detach;

/**
 * A sequence of cycles: lifespan() is the current cycle's lifespan, which ends at cycleEnd(),
 * cycle() or dispose(). After dispose() no new cycle starts and lifespan() has ended.
 */
public class Lifecycle {
  private DetachComposite myCurrent = new DetachComposite();
  private boolean myDisposed;

  public synchronized Lifespan lifespan() {
    return myCurrent == null ? Lifespan.NEVER : myCurrent;
  }

  public void cycleEnd() {
    DetachComposite ended;
    synchronized (this) {
      ended = myCurrent;
      myCurrent = null;
    }
    if (ended != null)
      ended.detach();
  }

  public synchronized void cycleStart() {
    if (myCurrent == null && !myDisposed)
      myCurrent = new DetachComposite();
  }

  public void cycle() {
    cycleEnd();
    cycleStart();
  }

  public void dispose() {
    synchronized (this) {
      myDisposed = true;
    }
    cycleEnd();
  }

  /** A detach that disposes this lifecycle. */
  public Detach getDisposeDetach() {
    return new Detach() {
      protected void doDetach() {
        dispose();
      }
    };
  }

  /** A detach that ends the current cycle; with dispose, also disposes the lifecycle. */
  public Detach getAnyCycleDetach(final boolean dispose) {
    return new Detach() {
      protected void doDetach() {
        if (dispose)
          dispose();
        else
          cycleEnd();
      }
    };
  }
}
