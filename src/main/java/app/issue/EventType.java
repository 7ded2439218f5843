package app.issue;

/**
 * The events of an item that a view of it is told of: the item was changed in the local store, or
 * its details were loaded from the server.
 */
enum EventType {
  ITEM_CHANGED,
  ITEM_LOADED
}
