/*
 * Keeps a sorted copy of another model's items: create sorts once, then re-sorts on each source
 * refresh until the lifespan ends, and setComparator re-sorts at once with the new order.
 */
package app.issue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * The items of another model, sorted with a comparator, again on each change of that model or of
 * the comparator.
 */
public class SortedListModel extends ModelState implements SortTarget {
  private final ModelState source;
  private Comparator comparator;

  private SortedListModel(ModelState source, Comparator comparator) {
    this.source = source;
    this.comparator = comparator;
  }

  public static SortedListModel create(Lifespan life, ModelState source, Comparator comparator) {
    final SortedListModel model = new SortedListModel(source, comparator);
    // Sorting before listening gives the model items immediately, even if the source never
    // changes.
    model.sort();
    source.addListener(life, new Refreshable() {
      public void refresh() {
        model.sort();
      }
    });
    return model;
  }

  public void setComparator(Comparator comparator) {
    synchronized (this) {
      this.comparator = comparator;
    }
    sort();
  }

  private void sort() {
    // Copying means sorting never reorders the source's own list; a null comparator keeps the
    // source order.
    List items = Collections15.arrayList(source.getItems());
    Comparator comparator;
    // Only the comparator read is locked, so the sort itself runs outside the lock.
    synchronized (this) {
      comparator = this.comparator;
    }
    if (comparator != null)
      Collections.sort(items, comparator);
    setItems(items);
  }
}
