package app.issue;

import java.util.Collections;
import java.util.Comparator;

/**
 * Orders of column values.
 */
class Sorting {
  /**
   * The values' own order; null first.
   */
  public static Comparator defaultOrder() {
    return new Comparator() {
      public int compare(Object o1, Object o2) {
        if (o1 == o2)
          return 0;
        if (o1 == null)
          return -1;
        if (o2 == null)
          return 1;
        return ((Comparable) o1).compareTo(o2);
      }
    };
  }

  /**
   * The order, or its reverse when not ascending.
   */
  public static Comparator ordered(Comparator order, boolean ascending) {
    return ascending ? order : Collections.reverseOrder(order);
  }
}
