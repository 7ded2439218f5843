package app.issue;

import java.util.Collection;
import java.util.function.Function;

/**
 * The footers of list columns.
 */
class Footers {
  /**
   * The footer of a list column whose items the filter narrows: the number of items in the list.
   */
  public static Text forFilter(ItemFilter filter) {
    return Texts.of(new Function() {
      public Object apply(Object list) {
        return Integer.valueOf(list instanceof Collection ? ((Collection) list).size() : 0);
      }
    });
  }
}
