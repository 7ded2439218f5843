/*
 * Search direction; QueryStringWriter writes SEARCH_BEFORE as next, SEARCH_AFTER as previous.
 */
package app.issue;

public enum SearchDirection {
  SEARCH_AFTER,
  SEARCH_BEFORE;
}
