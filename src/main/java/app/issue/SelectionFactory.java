package app.issue;

/**
 * Makes the selections that a search chooses field values within.
 */
public class SelectionFactory {
  private SelectionFactory() {
  }

  /**
   * The selection of the user's values: the current user is its primary user.
   */
  public static IssueSelection create(SearchContext context, IssuePrototypeContext user) {
    DefaultSelection selection = new DefaultSelection();
    ColumnValue current = user.getCurrentUser();
    if (current != null)
      selection.addPrimary(IssueAttributes.USER, current.getArtifact());
    return selection;
  }
}
