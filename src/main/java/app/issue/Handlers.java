package app.issue;

/**
 * What a view does when it is told of an event of its item: RELOAD reads the item again and shows
 * it anew.
 */
enum Handlers {
  RELOAD
}
