package app.issue;

import java.util.List;

/**
 * The items linked to an edited issue, as a view lists them: the query finds them from the
 * issue's handle, the filter keeps those that are shown, and one of them is selected. LinkLoadTask
 * reloads them.
 */
class LinkedItemsLoader {
  /**
   * Finds the linked items, as a list, from the values of an issue's handle.
   */
  interface Query {
    Object evaluate(ObservableHandle handle);
  }

  final Query query;
  private final AbstractFilter filter;
  private final Refreshable view;
  boolean hasResults;
  Object selection;

  LinkedItemsLoader(Query query, AbstractFilter filter, Refreshable view) {
    this.query = query;
    this.filter = filter;
    this.view = view;
  }

  List filterItems(List items) {
    return filter.filter(items);
  }

  /**
   * The item selected before when it is still loaded, else the first one.
   */
  Object chooseSelection(List loaded) {
    return loaded.contains(selection) ? selection : loaded.get(0);
  }

  void updateView() {
    view.refresh();
  }
}
