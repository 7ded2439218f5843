// Stand-in for the maker's utility library (not available from any registry): written from this
// project's callers, with only the members they use.
package org.almworks.util;

import java.util.Map;

/**
 * A named key for values of one class, kept in plain maps: getFrom reads the value stored under
 * this key, putTo stores it. A key made with a registry is registered there under its name.
 */
public class TypedKey<T> {
  private final String myName;
  private final Class myValueClass;

  protected TypedKey(String name, Class valueClass, TypedKeyRegistry registry) {
    myName = name;
    myValueClass = valueClass;
    if (registry != null)
      registry.register(this);
  }

  protected TypedKey(String name, Class valueClass) {
    this(name, valueClass, null);
  }

  public static TypedKey create(String name) {
    return new TypedKey(name, null, null);
  }

  public static TypedKey create(String name, Class valueClass) {
    return new TypedKey(name, valueClass, null);
  }

  public static TypedKey createUntyped(String name) {
    return new TypedKey(name, null, null);
  }

  public String getName() {
    return myName;
  }

  public Class getValueClass() {
    return myValueClass;
  }

  /** The object as a value of this key: it must be of the key's class. */
  public Object cast(Object value) {
    return myValueClass == null || value == null ? value : myValueClass.cast(value);
  }

  public Object getFrom(Map map) {
    return map == null ? null : map.get(this);
  }

  /** Stores value under this key (null removes it) and returns the previous value. */
  public Object putTo(Map map, Object value) {
    if (value == null)
      return map.remove(this);
    return map.put(this, value);
  }

  public String toString() {
    return myName;
  }
}
