package app.issue;

import java.util.Collection;
import java.util.List;

/**
 * Applies an item filter to a collection.
 */
public class CollectionFilter {
  private CollectionFilter() {
  }

  /**
   * The accepted items in their order; null gives an empty list.
   */
  public static List filter(AbstractFilter filter, Collection items) {
    return filter.filter(items);
  }
}
