package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * The listeners of a source that are told of its changes: update hands them the source's new
 * value, which stays readable as the last value; fire tells them of an event. A listener that is
 * a Refreshable is refreshed.
 */
public class ListenerList {
  private final List listeners = Collections15.arrayList();
  private Object last;

  public synchronized void add(Object listener) {
    listeners.add(listener);
  }

  public synchronized void remove(Object listener) {
    listeners.remove(listener);
  }

  /**
   * Drops the listeners that were removed as null entries.
   */
  public synchronized void prune() {
    for (Iterator ii = listeners.iterator(); ii.hasNext();)
      if (ii.next() == null)
        ii.remove();
  }

  /**
   * The listener is told of changes until the lifespan ends.
   */
  public void attach(Lifespan life, final Object listener) {
    if (life.isEnded())
      return;
    add(listener);
    life.add(new Detach() {
      protected void doDetach() {
        remove(listener);
      }
    });
  }

  public synchronized Object getLast() {
    return last;
  }

  public void update(Object value) {
    synchronized (this) {
      last = value;
    }
    fire(value);
  }

  public void fire(Object event) {
    List copy;
    synchronized (this) {
      copy = Collections15.arrayList(listeners);
    }
    for (Iterator ii = copy.iterator(); ii.hasNext();) {
      Object listener = ii.next();
      if (listener instanceof Refreshable)
        ((Refreshable) listener).refresh();
    }
  }
}
