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
    return CollectionUtil.defaultOrder();
  }

  /**
   * The order, or its reverse when not ascending.
   */
  public static Comparator ordered(Comparator order, boolean ascending) {
    return ascending ? order : Collections.reverseOrder(order);
  }
}
