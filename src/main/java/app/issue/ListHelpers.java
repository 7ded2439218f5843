package app.issue;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Helpers on lists of items.
 */
public class ListHelpers {
  /**
   * The elements only the first list holds, paired with those only the second holds, in list
   * order.
   */
  public static ComponentPair diff(Collection first, Collection second) {
    List onlyFirst = Collections15.arrayList(first);
    onlyFirst.removeAll(second);
    List onlySecond = Collections15.arrayList(second);
    onlySecond.removeAll(first);
    return ComponentPair.of(onlyFirst, onlySecond);
  }
}
