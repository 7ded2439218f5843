/*
 * Sync listener that copies a resolved nested item into a field context. It acts only when
 * task.beginUpdate allows it, and a null result or null item clears the value.
 */
package app.issue;

class ResultCallback implements SyncListener {
  final UpdateTask task;
  final FieldContext callback;
  final CascadingSelectType context;

  ResultCallback(CascadingSelectType context, UpdateTask task, FieldContext callback) {
    this.context = context;
    this.task = task;
    this.callback = callback;
  }

  @Override
  public void onResult(SyncItem result) {
    if (!task.beginUpdate())
      return;
    // endUpdate sits in the finally block so that it runs after the early return and on
    // exceptions.
    try {
      if (result == null) {
        callback.setValue((Object) null);
        return;
      }
      NestedItem resolved = (NestedItem) result.getItem();
      if (resolved == null) {
        callback.setValue((Object) null);
      } else {
        callback.setValue(resolved);
      }
    } finally {
      task.endUpdate();
    }
  }
}
