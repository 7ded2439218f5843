package app.issue;

import java.util.List;
import java.util.concurrent.Executor;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * A ChangeSource that refreshes every listener added while its lifespan lasts, each time
 * fireChanged is called.
 */
public class ChangeNotifier implements ChangeSource {
  private final List listeners = Collections15.arrayList();

  public void addListener(Lifespan life, final Refreshable listener) {
    if (life.isEnded())
      return;
    synchronized (listeners) {
      listeners.add(listener);
    }
    life.add(new Detach() {
      protected void doDetach() {
        synchronized (listeners) {
          listeners.remove(listener);
        }
      }
    });
  }

  /**
   * Like addListener, but the listener is refreshed on the executor.
   */
  public void register(Lifespan life, final Executor executor, final Refreshable listener) {
    addListener(life, new Refreshable() {
      public void refresh() {
        executor.execute(listener::refresh);
      }
    });
  }

  public void fireChanged() {
    Object[] current;
    synchronized (listeners) {
      current = listeners.toArray();
    }
    for (Object listener : current)
      ((Refreshable) listener).refresh();
  }
}
