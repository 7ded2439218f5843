// Stand-in for the maker's utility library (not available from any registry): written from this
// project's callers, with only the members they use.
package org.almworks.util;

import java.util.Locale;

public class Util {
  public static boolean equals(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  /** The string, or "" for null. */
  public static String NN(String s) {
    return s == null ? "" : s;
  }

  /** The value, or the default for null. */
  public static <T> T NN(T value, T defaultValue) {
    return value == null ? defaultValue : value;
  }

  /** The decimal integer in s, or the default when s is null or no integer. */
  public static int toInt(String s, int defaultValue) {
    if (s == null)
      return defaultValue;
    try {
      return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static String lower(String s) {
    return s == null ? null : s.toLowerCase(Locale.US);
  }

  public static String upper(String s) {
    return s == null ? null : s.toUpperCase(Locale.US);
  }

  /** The object cast to the class, or null when it is null or of another class. */
  public static <T> T castNullable(Class<T> c, Object o) {
    return c.isInstance(o) ? c.cast(o) : null;
  }

  /** Both null, or of equal length with equal elements in the same order. */
  public static boolean arraysOrderEqual(Object[] a, Object[] b) {
    if (a == null || b == null)
      return a == b;
    if (a.length != b.length)
      return false;
    for (int i = 0; i < a.length; i++)
      if (!equals(a[i], b[i]))
        return false;
    return true;
  }
}
