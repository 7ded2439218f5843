package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * KeyMapping on two hash maps; putting a key again replaces its id in both directions.
 */
public class HashKeyMapping implements KeyMapping {
  private final Map idsByKey = Collections15.hashMap();
  private final Map keysById = Collections15.hashMap();

  public synchronized void put(Object key, Object id) {
    Object oldId = idsByKey.put(key, id);
    if (oldId != null)
      keysById.remove(oldId);
    keysById.put(id, key);
  }

  public synchronized Object get(Object key) {
    return idsByKey.get(key);
  }

  public synchronized Object getKey(Object id) {
    return keysById.get(id);
  }
}
