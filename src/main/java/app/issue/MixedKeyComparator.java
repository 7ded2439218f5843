/*
 * Orders keys that are either strings, compared case-insensitively, or item descriptors, compared
 * by their keys. Null sorts before any non-null value, and identical references compare equal.
 */
package app.issue;

import java.util.Comparator;

class MixedKeyComparator implements Comparator {
  private static final boolean assertionsOff = !LinkGroupingModel.class.desiredAssertionStatus();

  @Override
  public int compare(Object o1, Object o2) {
    if (o1 == o2)
      return 0;
    if (o1 == null)
      return -1;
    if (o2 == null)
      return 1;
    if (o1 instanceof String) {
      if (!assertionsOff && !(o2 instanceof String))
        throw new AssertionError(o2);
      return String.CASE_INSENSITIVE_ORDER.compare((String) o1, (String) o2);
    } else {
      return ((ItemDescriptor) o1).getKey().compareTo(((ItemDescriptor) o2).getKey());
    }
  }
}
