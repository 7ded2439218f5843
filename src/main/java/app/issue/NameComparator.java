/*
 * Orders name strings with nulls last, comparing letters without regard to case up to the first
 * hyphen the two share at the same position.
 */
package app.issue;

import java.util.Comparator;

public class NameComparator implements Comparator {
  public static final Comparator ORDER = new NameComparator();

  /**
   * After that shared hyphen, the shorter string comes first, and strings of equal length are
   * compared by exact character code. Example: "ab-10" and "AB-9" match case-insensitively up to
   * the hyphen at 2, and the lengths 5 and 4 put "AB-9" first. With no shared hyphen, a string
   * that is a prefix of the other comes first, and "ab" and "AB" compare equal.
   */
  public int compareStrings(String s1, String s2) {
    if (s1 == null)
      return s2 == null ? 0 : 1;
    if (s2 == null)
      return -1;
    int s1l = s1.length();
    int s2l = s2.length();
    int min = s1l < s2l ? s1l : s2l;
    int i = 0;
    while (i < min) {
      char c1 = s1.charAt(i);
      char c2 = s2.charAt(i);
      if (c1 == c2) {
        if (c1 == '-')
          break;
      } else {
        char uc1 = Character.toUpperCase(c1);
        char uc2 = Character.toUpperCase(c2);
        if (uc1 < uc2)
          return -1;
        if (uc1 > uc2)
          return 1;
      }
      i++;
    }
    if (i == min) {
      if (s2l > min)
        return -1;
      if (s1l > min)
        return 1;
      return 0;
    }
    assert s1.charAt(i) == '-' && s2.charAt(i) == '-';

    if (s1l < s2l)
      return -1;
    if (s1l > s2l)
      return 1;
    assert min == s1l && min == s2l;
    for (i++; i < min; i++) {
      char c1 = s1.charAt(i);
      char c2 = s2.charAt(i);
      if (c1 < c2)
        return -1;
      if (c1 > c2)
        return 1;
    }
    return 0;
  }

  public int compare(Object o1, Object o2) {
    return compareStrings((String)o1, (String) o2);
  }
}
