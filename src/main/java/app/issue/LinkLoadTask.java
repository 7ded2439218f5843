/*
 * Refreshes a LinkedItemsLoader. It evaluates the loader's query against the handle and filters
 * the result; a non-empty result is published to the sink and a selection is chosen. The loader's
 * view is updated in every case.
 */
package app.issue;

import java.util.List;

class LinkLoadTask implements Refreshable {
  final ObservableHandle context;
  final ResultSink sink;
  final LinkedItemsLoader owner;

  LinkLoadTask(LinkedItemsLoader loader, ObservableHandle handle, ResultSink sink) {
    this.owner = loader;
    this.context = handle;
    this.sink = sink;
  }

  @Override
  public void refresh() {
    final List loaded = owner.filterItems((List) owner.query.evaluate(context));
    owner.hasResults = !loaded.isEmpty();
    if (owner.hasResults) {
      sink.publish(ListWrapper.wrap(loaded));
      owner.selection = owner.chooseSelection(loaded);
    }

    owner.updateView();
  }
}
