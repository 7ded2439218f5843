package app.issue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * An ordered, unmodifiable list of typed keys, such as the columns of a value table.
 */
public class KeyList implements Iterable {
  private final List keys;

  private KeyList(List keys) {
    this.keys = Collections.unmodifiableList(keys);
  }

  public static KeyList of(TypedKey... keys) {
    return new KeyList(Arrays.asList(keys.clone()));
  }

  /**
   * A new list with the given keys appended; keys already here are not repeated.
   */
  public KeyList with(TypedKey[] more) {
    List list = Collections15.arrayList(keys);
    for (TypedKey key : more)
      if (!list.contains(key))
        list.add(key);
    return new KeyList(list);
  }

  public Iterator iterator() {
    return keys.iterator();
  }

  public String toString() {
    return keys.toString();
  }
}
