/*
 * Binds a tree view to items that ItemListModels builds from a FilterOperator and an observable
 * handle, and can keep those items sorted by a comparator that may change while the view is
 * attached. Subclasses fill the view in populate before the item model exists. setComparator must
 * run before attach for sorting to apply.
 */
package app.issue;

import java.util.Comparator;

import org.almworks.util.detach.Lifespan;

abstract class AbstractTreeBinder {
  private final FilterOperator layout;
  private final ListenerBinder sorter;
  private ContentSource comparator = null;

  protected AbstractTreeBinder(FilterOperator layout) {
    this.layout = layout;
    sorter = new ListenerBinder(layout);
  }

  public void attach(Lifespan lifespan, ObservableHandle observable, TreeView view) {
    // The view shows an empty model until the item model is ready; the last step of attach
    // replaces it.
    view.setModel(ModelState.EMPTY);
    populate(view);
    final ItemListModel all = ItemListModels.create(lifespan, layout, observable);
    // When the lifespan ends, a DetachReset for this binder and view runs.
    lifespan.add(new DetachReset(this, view));
    sorter.attach(lifespan, view, observable);

    // Read once here, so a later setComparator call does not change a view that is already
    // attached.
    final ContentSource comparator = this.comparator;
    if(comparator == null) {
      view.setModel(all);
    } else {
      final SortedListModel model = SortedListModel.create(lifespan, all, (Comparator) comparator.getValue());
      comparator.getChanges().addListener(lifespan, new ComparatorApplier(this, model));
      view.setModel(model);
    }
  }

  public ListenerBinder getSorter() {
    return sorter;
  }

  protected abstract void populate(TreeView view);

  public AbstractTreeBinder setComparator(ContentSource comparator) {
    this.comparator = comparator;
    return this;
  }
}
