package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Tells its listeners that something has changed. Actions and views watch it to update.
 */
public class ChangeSignal implements EventSource {
  private final List listeners = Collections15.arrayList();

  /**
   * The listener is told of changes until the lifespan ends.
   */
  public void addListener(Lifespan life, final Refreshable listener) {
    if (life.isEnded())
      return;
    addPermanentListener(listener);
    life.add(new Detach() {
      protected void doDetach() {
        synchronized (ChangeSignal.this) {
          listeners.remove(listener);
        }
      }
    });
  }

  /**
   * As addListener; the listener is refreshed through the executor.
   */
  public void addListener(Lifespan life, final Executor executor, final Refreshable listener) {
    addListener(life, new Refreshable() {
      public void refresh() {
        executor.execute(new Runnable() {
          public void run() {
            listener.refresh();
          }
        });
      }
    });
  }

  public synchronized void addPermanentListener(Refreshable listener) {
    listeners.add(listener);
  }

  public synchronized void removeAllListeners() {
    listeners.clear();
  }

  /**
   * Listeners are told in the order they were added.
   */
  public void fireChanged() {
    List copy;
    synchronized (this) {
      copy = Collections15.arrayList(listeners);
    }
    for (Iterator ii = copy.iterator(); ii.hasNext();)
      ((Refreshable) ii.next()).refresh();
  }
}
