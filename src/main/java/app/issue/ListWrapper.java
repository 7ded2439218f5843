/*
 * Gives read-only views: writes through the view throw, while changes to the wrapped list still
 * show.
 */
package app.issue;

import java.util.Collections;
import java.util.List;

/**
 * Read-only views of lists.
 */
public class ListWrapper {
  public static List wrap(List list) {
    return Collections.unmodifiableList(list);
  }
}
