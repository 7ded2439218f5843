package app.issue;

/**
 * The order that a column is sorted in before the user chooses one.
 */
enum SortDefaults {
  /**
   * The column is not sorted until the user asks for it.
   */
  NONE
}
