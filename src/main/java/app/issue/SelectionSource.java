package app.issue;

/**
 * Gives the issues that an editor or view currently has selected.
 */
public abstract class SelectionSource {
  public abstract IssueSelection getSelection(ObservableHandle handle);
}
