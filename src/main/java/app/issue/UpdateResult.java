package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * The items that an update of the local store wrote, in the order written.
 */
public class UpdateResult {
  public static final UpdateResult EMPTY = new UpdateResult(Collections.EMPTY_LIST);

  private final List items;

  public UpdateResult(Collection items) {
    this.items = Collections.unmodifiableList(Collections15.arrayList(items));
  }

  /**
   * The items of both results; a null result counts as empty.
   */
  public static UpdateResult of(UpdateResult first, UpdateResult second) {
    if (first == null)
      return second == null ? EMPTY : second;
    if (second == null)
      return first;
    List all = Collections15.arrayList(first.items);
    all.addAll(second.items);
    return new UpdateResult(all);
  }

  public List getItems() {
    return items;
  }

  public String toString() {
    return items.toString();
  }
}
