package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Storage kept in memory, as the local store (LocalStore) is: what the connector and its
 * connections keep about the store's items, such as the point the last sync reached, lasts as long
 * as those items do, so a restart starts both empty. Values are written as FileStorage writes them.
 */
class MemoryStorage extends FileStorage {
  private final Map children = Collections15.hashMap();
  private final Map values = Collections15.hashMap();

  MemoryStorage() {
    super(null);
  }

  public synchronized Storage getChild(String name) {
    return (Storage) children.computeIfAbsent(name, key -> new MemoryStorage());
  }

  public synchronized byte[] read(String key) {
    return (byte[]) values.get(key);
  }

  protected synchronized void write(String key, byte[] value) {
    values.put(key, value);
  }
}
