package app.issue;

import org.almworks.util.TypedKey;

/**
 * A list of issues kept as an item of its own; actions find the selected list under ROLE.
 */
public interface IssueList {
  TypedKey ROLE = TypedKey.create("issueList", IssueList.class);

  /**
   * The item that holds the list's issues.
   */
  ObservableHandle getItem();
}
