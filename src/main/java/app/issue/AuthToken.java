package app.issue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values filed under keys, several to a key, in the order they were added: the fields of a web
 * form or the parameters of a request, the cookies of a web session by name, or any grouping.
 * iterator and toList give each value as a ComponentPair of its key and the value.
 */
public class AuthToken {
  private final Map myMap = new LinkedHashMap();

  public static AuthToken create() {
    return new AuthToken();
  }

  public static AuthToken copyOf(AuthToken source) {
    AuthToken copy = new AuthToken();
    if (source != null)
      copy.addAll(source);
    return copy;
  }

  public synchronized void add(Object key, Object value) {
    List list = (List) myMap.get(key);
    if (list == null) {
      list = new ArrayList();
      myMap.put(key, list);
    }
    list.add(value);
  }

  public synchronized void addAll(Object key, Collection values) {
    for (Iterator ii = values.iterator(); ii.hasNext();)
      add(key, ii.next());
  }

  public synchronized void addAll(AuthToken other) {
    if (other == null)
      return;
    for (Iterator ii = other.toList().iterator(); ii.hasNext();) {
      ComponentPair pair = (ComponentPair) ii.next();
      add(pair.getFirst(), pair.getSecond());
    }
  }

  /**
   * The value replaces every value the key had.
   */
  public synchronized void put(Object key, Object value) {
    myMap.remove(key);
    add(key, value);
  }

  /**
   * The first value of the key, or null.
   */
  public synchronized Object get(Object key) {
    List list = (List) myMap.get(key);
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  /**
   * A copy of the key's values, or null when the key has none.
   */
  public synchronized List getAll(Object key) {
    List list = (List) myMap.get(key);
    return list == null ? null : new ArrayList(list);
  }

  public synchronized Set keySet() {
    return new LinkedHashSet(myMap.keySet());
  }

  public synchronized boolean containsKey(Object key) {
    return myMap.containsKey(key);
  }

  public synchronized boolean contains(Object key, Object value) {
    List list = (List) myMap.get(key);
    return list != null && list.contains(value);
  }

  /**
   * Removes one occurrence of the value under the key; true if there was one.
   */
  public synchronized boolean remove(Object key, Object value) {
    List list = (List) myMap.get(key);
    if (list == null || !list.remove(value))
      return false;
    if (list.isEmpty())
      myMap.remove(key);
    return true;
  }

  public synchronized void clear(Object key) {
    myMap.remove(key);
  }

  public synchronized void clear() {
    myMap.clear();
  }

  public synchronized boolean isEmpty() {
    return myMap.isEmpty();
  }

  /**
   * The number of values under all keys.
   */
  public synchronized int size() {
    int size = 0;
    for (Iterator ii = myMap.values().iterator(); ii.hasNext();)
      size += ((List) ii.next()).size();
    return size;
  }

  public synchronized List toList() {
    List result = new ArrayList();
    for (Iterator ii = myMap.entrySet().iterator(); ii.hasNext();) {
      Map.Entry e = (Map.Entry) ii.next();
      for (Iterator jj = ((List) e.getValue()).iterator(); jj.hasNext();)
        result.add(ComponentPair.of(e.getKey(), jj.next()));
    }
    return result;
  }

  public Iterator iterator() {
    return toList().iterator();
  }

  public synchronized String toString() {
    return myMap.toString();
  }
}
