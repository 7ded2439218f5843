package app.issue;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * The values of one edited or shown issue under their keys. Listeners are told of each change;
 * the edit appliers registered here run when the edit is committed.
 */
public class ObservableHandle {
  private final Map values = Collections15.hashMap();
  private final ChangeSignal listeners = new ChangeSignal();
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
  public void addListener(Lifespan life, Refreshable listener) {
    listeners.addListener(life, listener);
  }

  /**
   * Tells the listeners that the value under the key has changed.
   */
  public void notifyChanged(Object key) {
    listeners.fireChanged();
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
