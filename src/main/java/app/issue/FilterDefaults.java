package app.issue;

/**
 * The filter that a column offers before the user chooses one.
 */
enum FilterDefaults {
  /**
   * The column offers no filter of its own.
   */
  NONE
}
