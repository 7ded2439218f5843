// Stand-in for the maker's utility library (not available from any registry): written from this
// project's callers, with only the members they use.
package org.almworks.util;

import java.util.Iterator;

public class StringUtil {
  public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

  /** The elements' strings joined by the separator. */
  public static String implode(Iterable elements, String separator) {
    StringBuilder r = new StringBuilder();
    for (Iterator it = elements.iterator(); it.hasNext();) {
      r.append(it.next());
      if (it.hasNext())
        r.append(separator);
    }
    return r.toString();
  }

  public static String implode(Object[] elements, String separator) {
    return implode(java.util.Arrays.asList(elements), separator);
  }

  /** The part before the last occurrence of the separator, or the whole string if there is none. */
  public static String substringBeforeLast(String s, String separator) {
    int i = s.lastIndexOf(separator);
    return i < 0 ? s : s.substring(0, i);
  }

  /** The part after the last occurrence of the separator, or the whole string if there is none. */
  public static String substringAfterLast(String s, String separator) {
    int i = s.lastIndexOf(separator);
    return i < 0 ? s : s.substring(i + separator.length());
  }

  public static String repeatCharacter(char c, int count) {
    StringBuilder r = new StringBuilder(Math.max(count, 0));
    for (int i = 0; i < count; i++)
      r.append(c);
    return r.toString();
  }
}
