package app.issue;

/**
 * Filters of the issue types that a form offers.
 */
class IssueTypeFilters {
  /**
   * Accepts every type.
   */
  public static AbstractFilter all() {
    return AbstractFilter.empty();
  }
}
