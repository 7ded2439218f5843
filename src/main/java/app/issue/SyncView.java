package app.issue;

/**
 * A view that shows one item as picked, or none.
 */
interface SyncView {
  void show(SyncItem item);

  void clear();
}
