package app.issue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Collection and ordering helpers.
 */
public class CollectionUtil {
  private CollectionUtil() {
  }

  /**
   * Natural order of Comparable values; null sorts before every value when nullsFirst is set,
   * after every value otherwise.
   */
  public static Comparator comparator(final boolean nullsFirst) {
    return new Comparator() {
      public int compare(Object a, Object b) {
        return Comparisons.compareNullable(a, b, nullsFirst);
      }
    };
  }

  /**
   * The natural order of the values, null first.
   */
  public static Comparator defaultOrder() {
    return comparator(true);
  }

  /**
   * The elements only in the first collection, then those only in the second, each in its own
   * order.
   */
  public static ComponentPair diff(Collection first, Collection second) {
    return ComponentPair.of(mismatches(first, second), mismatches(second, first));
  }

  /**
   * The elements of the first collection that the second does not hold, in their order.
   */
  public static List mismatches(Collection values, Collection allowed) {
    List result = new ArrayList();
    for (Object o : values) {
      if (!allowed.contains(o))
        result.add(o);
    }
    return result;
  }

  public static List toList(java.util.Enumeration e) {
    return java.util.Collections.list(e);
  }

  /**
   * The array's elements that are not null, in their order.
   */
  public static List nonNull(Object[] array) {
    List result = new ArrayList(array.length);
    for (int i = 0; i < array.length; i++)
      if (array[i] != null)
        result.add(array[i]);
    return result;
  }

  /**
   * A new set of the elements of both collections, first one's first; a null collection adds none.
   */
  public static Collection union(Collection first, Collection second) {
    Collection result = new java.util.LinkedHashSet();
    if (first != null)
      result.addAll(first);
    if (second != null)
      result.addAll(second);
    return result;
  }

  /**
   * Whether both halves of a difference are empty, so that nothing differs.
   */
  public static boolean isEmptyDiff(Collection onlyFirst, Collection onlySecond) {
    return onlyFirst.isEmpty() && onlySecond.isEmpty();
  }
}
