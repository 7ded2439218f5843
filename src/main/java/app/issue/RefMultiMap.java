package app.issue;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Several values under one key, in the order put. Not synchronized; callers hold their own lock.
 */
class RefMultiMap {
  private final Map map = Collections15.hashMap();

  public static RefMultiMap create() {
    return new RefMultiMap();
  }

  public void put(Object key, Object value) {
    List list = (List) map.get(key);
    if (list == null) {
      list = Collections15.arrayList();
      map.put(key, list);
    }
    list.add(value);
  }

  /**
   * A copy of the values under the key, empty when there are none.
   */
  public List getAll(Object key) {
    List list = (List) map.get(key);
    return list == null ? Collections15.arrayList() : Collections15.arrayList(list);
  }
}
