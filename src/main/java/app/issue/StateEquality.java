package app.issue;

import java.util.Comparator;

import org.almworks.util.Util;

/**
 * Two states are equal when they hold equal items, so a reloaded but unchanged state tells no
 * listener.
 */
class StateEquality implements Comparator {
  public int compare(Object a, Object b) {
    return Util.equals(((ModelState) a).getItems(), ((ModelState) b).getItems()) ? 0 : 1;
  }
}
