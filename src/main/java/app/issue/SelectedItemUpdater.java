/*
 * Update task that mirrors the selected nested item into a sync view. The item is mapped to a sync
 * item and shown, and the view is cleared when nothing is selected or when the mapper returns
 * null.
 */
package app.issue;

class SelectedItemUpdater extends UpdateTask {
  final FieldContext selection;
  final ItemMapper mapper;
  final SyncView view;
  final CascadingSelectType context;

  SelectedItemUpdater(CascadingSelectType context, FieldContext selection, ItemMapper mapper, SyncView view) {
    super();
    this.context = context;
    this.selection = selection;
    this.mapper = mapper;
    this.view = view;
  }

  protected void update() {
    NestedItem item = (NestedItem) selection.getValue();
    if (item != null) {
      SyncItem sync = mapper.map(item);
      if (sync != null)
        view.show(sync);
      else
        view.clear();
    } else {
      view.clear();
    }
  }
}
