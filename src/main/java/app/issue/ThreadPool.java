package app.issue;

import java.awt.EventQueue;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;

/**
 * The event channel of one action: the events that its dialogs fire reach the listeners added
 * here, on the event thread when swing is true.
 */
public class ThreadPool {
  private final boolean swing;
  private final List listeners = Collections15.arrayList();

  public ThreadPool(boolean swing) {
    this.swing = swing;
  }

  public ThreadPool getSource() {
    return this;
  }

  /**
   * The returned detach removes the listener.
   */
  public synchronized Detach addListener(final ActionHandler listener) {
    listeners.add(listener);
    return new Detach() {
      protected void doDetach() {
        synchronized (ThreadPool.this) {
          listeners.remove(listener);
        }
      }
    };
  }

  public void fire(final Object event) {
    final List copy;
    synchronized (this) {
      copy = Collections15.arrayList(listeners);
    }
    Runnable delivery = new Runnable() {
      public void run() {
        for (Iterator ii = copy.iterator(); ii.hasNext();)
          ((ActionHandler) ii.next()).handle(event, ThreadPool.this);
      }
    };
    if (swing && !EventQueue.isDispatchThread())
      EventQueue.invokeLater(delivery);
    else
      delivery.run();
  }
}
