// Stand-in for the maker's utility library (not available from any registry): written from this
// project's callers, with only the members they use.
package org.almworks.util;

public class ArrayUtil {
  /** The index of the first element equal to value, or -1. */
  public static int indexOf(Object[] array, Object value) {
    if (array == null)
      return -1;
    for (int i = 0; i < array.length; i++)
      if (Util.equals(array[i], value))
        return i;
    return -1;
  }
}
