/*
 * Listens for value events and passes each non-null Comparator value to the sort target.
 */
package app.issue;

import java.util.Comparator;

class ComparatorApplier extends ListCallback {
  final SortTarget target;
  final AbstractTreeBinder context;

  ComparatorApplier(AbstractTreeBinder context, SortTarget target) {
    this.context = context;
    this.target = target;
  }

  public void apply(ValueEvent evt) {
    Comparator comparator = (Comparator) evt.getValue();
    // A null value leaves the target's current comparator in place.
    if (comparator != null)
      target.setComparator(comparator);
  }
}
