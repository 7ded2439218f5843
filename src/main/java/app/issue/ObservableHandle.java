package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * The values of one edited or shown issue under their keys. Listeners are told of each change;
 * the edit appliers registered here run when the edit is committed.
 */
public class ObservableHandle {
  private final Map values = Collections15.hashMap();
  private final List listeners = Collections15.arrayList();
  private final List appliers = Collections15.arrayList();

  public synchronized Object getValue(Object key) {
    return values.get(key);
  }

  public void putValue(Object key, Object value) {
    synchronized (this) {
      values.put(key, value);
    }
    notifyChanged(key);
  }

  /**
   * The listener is called after each change until the lifespan ends.
   */
  public void addListener(Lifespan life, final Refreshable listener) {
    if (life.isEnded())
      return;
    synchronized (this) {
      listeners.add(listener);
    }
    life.add(new Detach() {
      protected void doDetach() {
        synchronized (ObservableHandle.this) {
          listeners.remove(listener);
        }
      }
    });
  }

  /**
   * Tells the listeners that the value under the key has changed.
   */
  public void notifyChanged(Object key) {
    List copy;
    synchronized (this) {
      copy = Collections15.arrayList(listeners);
    }
    for (Iterator ii = copy.iterator(); ii.hasNext();)
      ((Refreshable) ii.next()).refresh();
  }

  /**
   * An applier is kept once, in the order of registration.
   */
  public synchronized void register(EditApplier applier) {
    if (!appliers.contains(applier))
      appliers.add(applier);
  }

  /**
   * The registered appliers, in the order of registration.
   */
  public synchronized List getAppliers() {
    return Collections15.arrayList(appliers);
  }
}
