package app.issue;

/**
 * Shows a field of the issue view only when the server gave the user a value for it: the server
 * leaves out what the current user may not see, such as the issue's security level.
 */
class CurrentUserFilter {
  /**
   * The same for every view of the model.
   */
  public CurrentUserFilter(IssueViewModel model) {
  }

  public boolean accepts(Object value) {
    return value != null && value != FieldValue2.NONE;
  }
}
