// Stand-in for the maker's utility library (not available from any registry): written from this
// project's callers, with only the members they use.
package org.almworks.util;

import java.util.*;

/**
 * Factories for the standard collections.
 */
public class Collections15 {
  public static <T> ArrayList<T> arrayList() {
    return new ArrayList<T>();
  }

  public static <T> ArrayList<T> arrayList(int capacity) {
    return new ArrayList<T>(capacity);
  }

  public static <T> ArrayList<T> arrayList(Collection<? extends T> c) {
    return c == null ? new ArrayList<T>() : new ArrayList<T>(c);
  }

  public static <T> ArrayList<T> arrayList(T... elements) {
    return elements == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(elements));
  }

  public static <T> HashSet<T> hashSet() {
    return new HashSet<T>();
  }

  public static <T> HashSet<T> hashSet(int capacity) {
    return new HashSet<T>(capacity);
  }

  public static <T> HashSet<T> hashSet(Collection<? extends T> c) {
    return c == null ? new HashSet<T>() : new HashSet<T>(c);
  }

  public static <T> HashSet<T> hashSet(T... elements) {
    return new HashSet<T>(Arrays.asList(elements));
  }

  public static <T> LinkedHashSet<T> linkedHashSet() {
    return new LinkedHashSet<T>();
  }

  public static <T> LinkedHashSet<T> linkedHashSet(Collection<? extends T> c) {
    return c == null ? new LinkedHashSet<T>() : new LinkedHashSet<T>(c);
  }

  public static <T> LinkedHashSet<T> linkedHashSet(T... elements) {
    return new LinkedHashSet<T>(Arrays.asList(elements));
  }

  public static <T> TreeSet<T> treeSet() {
    return new TreeSet<T>();
  }

  public static <T> LinkedList<T> linkedList() {
    return new LinkedList<T>();
  }

  public static <K, V> HashMap<K, V> hashMap() {
    return new HashMap<K, V>();
  }

  public static <K, V> HashMap<K, V> hashMap(Map<? extends K, ? extends V> map) {
    return map == null ? new HashMap<K, V>() : new HashMap<K, V>(map);
  }

  public static <K, V> LinkedHashMap<K, V> linkedHashMap() {
    return new LinkedHashMap<K, V>();
  }

  public static <T> List<T> emptyList() {
    return Collections.emptyList();
  }

  public static <T> Set<T> emptySet() {
    return Collections.emptySet();
  }

  public static <T> Collection<T> emptyCollection() {
    return Collections.emptyList();
  }

  public static <K, V> Map<K, V> emptyMap() {
    return Collections.emptyMap();
  }

  public static <T> Iterator<T> emptyIterator() {
    return Collections.emptyIterator();
  }

  /** An unmodifiable list of the elements. */
  public static <T> List<T> list(T... elements) {
    return Collections.unmodifiableList(Arrays.asList(elements.clone()));
  }

  public static <T> List<T> unmodifiableArrayList(T[] elements) {
    return Collections.unmodifiableList(new ArrayList<T>(Arrays.asList(elements)));
  }

  /** An unmodifiable set of the elements. */
  public static <T> Set<T> set(T... elements) {
    return Collections.unmodifiableSet(new LinkedHashSet<T>(Arrays.asList(elements)));
  }

  /** A new list of the list's elements and then the one given. */
  public static <T> List<T> listWith(List<? extends T> list, T element) {
    ArrayList<T> r = new ArrayList<T>(list);
    r.add(element);
    return r;
  }

  public static <T> List<T> unmodifiableListCopy(Collection<? extends T> c) {
    return c == null || c.isEmpty() ? Collections.<T>emptyList() : Collections.unmodifiableList(new ArrayList<T>(c));
  }

  public static <K, V> Map<K, V> unmodifiableMapCopy(Map<? extends K, ? extends V> map) {
    return map == null || map.isEmpty() ? Collections.<K, V>emptyMap() : Collections.unmodifiableMap(new LinkedHashMap<K, V>(map));
  }

  /** A copy to iterate over while the original is changed. */
  public static <T> List<T> copyForRemove(Collection<? extends T> c) {
    return new ArrayList<T>(c);
  }

  public static <T> T[] arrayCopy(T[] array) {
    return array == null ? null : array.clone();
  }

  /** An iterable over what remains in the iterator; it can be iterated once. */
  public static <T> Iterable<T> iterableOnce(final Iterator<T> iterator) {
    return new Iterable<T>() {
      public Iterator<T> iterator() {
        return iterator;
      }
    };
  }
}
