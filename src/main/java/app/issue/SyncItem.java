package app.issue;

/**
 * An item as a view shows it: the view's element for one item.
 */
interface SyncItem {
  Object getItem();
}
