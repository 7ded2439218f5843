package app.issue;

import java.util.List;

import org.almworks.util.detach.Detach;

/**
 * A live, ordered range of items that match a query. Listeners hear about the parts of the range
 * that change until they are detached.
 */
public interface Subscription {
  /**
   * The items in the range now.
   */
  List getCurrent();

  /**
   * The items from index from (inclusive) to index to (exclusive).
   */
  List subRange(int from, int to);

  Detach addListener(RangeListenerBase listener);

  void setState(ModelState state);
}
