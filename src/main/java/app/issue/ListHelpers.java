package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Helpers on lists of items.
 */
public class ListHelpers {
  /**
   * The elements only the first list holds, paired with those only the second holds, in list
   * order.
   */
  public static ComponentPair diff(Collection first, Collection second) {
    return CollectionUtil.diff(first, second);
  }

  /**
   * Orders comparable values from least to greatest, nulls first.
   */
  public static Comparator ascending() {
    return Comparator.nullsFirst(Comparator.naturalOrder());
  }

  /**
   * Orders comparable values from greatest to least, nulls last.
   */
  public static Comparator descending() {
    return Collections.reverseOrder(ascending());
  }
}
