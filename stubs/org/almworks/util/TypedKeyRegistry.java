// Stand-in for the maker's utility library (not available from any registry): written from this
// project's callers, with only the members they use.
package org.almworks.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys by their exact name.
 */
public class TypedKeyRegistry {
  private final Map<String, TypedKey> myKeys = new LinkedHashMap<String, TypedKey>();

  public synchronized void register(TypedKey key) {
    if (myKeys.containsKey(key.getName()))
      throw new IllegalStateException("key " + key.getName() + " is registered already");
    myKeys.put(key.getName(), key);
  }

  public synchronized TypedKey getKey(String name) {
    return myKeys.get(name);
  }
}
