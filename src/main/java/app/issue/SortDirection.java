package app.issue;

/**
 * The order that a column is first sorted in: DEFAULT is its values' own order.
 */
public enum SortDirection {
  DEFAULT
}
