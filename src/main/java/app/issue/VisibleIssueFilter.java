package app.issue;

/**
 * Shows a custom field in the issue view only when the issue has a value for it.
 */
class VisibleIssueFilter {
  /**
   * The same for every view of the model.
   */
  public VisibleIssueFilter(IssueViewModel model) {
  }

  public boolean accepts(FilterOperator field, ObservableHandle handle) {
    return field.accepts(handle);
  }
}
