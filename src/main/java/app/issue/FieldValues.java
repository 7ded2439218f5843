package app.issue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * Values stored under typed keys, in the order they were first put. After freeze it can no longer
 * be changed.
 */
public class FieldValues {
  private final Map<TypedKey, Object> values = Collections15.linkedHashMap();
  private boolean frozen;

  public FieldValues() {
  }

  /**
   * Reads the value of key from any FieldValues handed to the returned source.
   */
  public static FieldSetSource sourceFor(final TypedKey key) {
    return new FieldSetSource<FieldValues, Object>() {
      public Object convert(FieldValues values) {
        return values == null ? null : values.get(key);
      }
    };
  }

  public synchronized Object get(TypedKey key) {
    return values.get(key);
  }

  /**
   * The value at the index, in the order the keys were first put.
   */
  public synchronized Object get(int index) {
    return Collections15.arrayList(values.values()).get(index);
  }

  public synchronized boolean has(TypedKey key) {
    return values.containsKey(key);
  }

  public synchronized void put(TypedKey key, Object value) {
    checkNotFrozen();
    values.put(key, value);
  }

  public synchronized Object remove(TypedKey key) {
    checkNotFrozen();
    return values.remove(key);
  }

  /**
   * The list under key; an empty one is put there first when the key has none.
   */
  public synchronized List getList(TypedKey key) {
    List list = (List) values.get(key);
    if (list == null) {
      list = Collections15.arrayList();
      put(key, list);
    }
    return list;
  }

  public void putAll(FieldValues other) {
    Map<TypedKey, Object> copy;
    synchronized (other) {
      copy = new LinkedHashMap<TypedKey, Object>(other.values);
    }
    synchronized (this) {
      checkNotFrozen();
      values.putAll(copy);
    }
  }

  public synchronized Set<TypedKey> keys() {
    return Collections.unmodifiableSet(Collections15.linkedHashSet(values.keySet()));
  }

  public synchronized int size() {
    return values.size();
  }

  /**
   * An unfrozen copy of the same class with the same values.
   */
  public FieldValues copy() {
    FieldValues result;
    try {
      result = getClass().getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    result.putAll(this);
    return result;
  }

  public synchronized void freeze() {
    frozen = true;
  }

  private void checkNotFrozen() {
    if (frozen)
      throw new IllegalStateException("frozen " + this);
  }

  public synchronized String toString() {
    return values.toString();
  }
}
