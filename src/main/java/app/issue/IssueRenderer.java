package app.issue;

/**
 * Gives the text of one field of an issue in a column.
 */
public interface IssueRenderer {
  String getText(ObservableHandle issue);
}
