package app.issue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that keeps at most the given number of entries, dropping the least recently used.
 */
public class ItemCache extends LinkedHashMap {
  private final int capacity;

  public ItemCache(int capacity) {
    super(16, 0.75f, true);
    this.capacity = capacity;
  }

  protected boolean removeEldestEntry(Map.Entry eldest) {
    return size() > capacity;
  }
}
