package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Values made once for their key and shared while the key is in use: the sync delegate of each
 * creation, so that equal creations save through one delegate.
 */
public class Caches {
  public static final Caches cache = new Caches();

  private final Map values = Collections15.hashMap();

  public synchronized Object get(CreationAction key) {
    Object value = values.get(key);
    if (value == null) {
      value = key.createDelegate();
      values.put(key, value);
    }
    return value;
  }

  /**
   * Drops the value once its creation is saved or given up.
   */
  public synchronized void remove(Object value) {
    values.values().remove(value);
  }
}
