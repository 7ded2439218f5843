package app.issue;

import java.util.List;

/**
 * A selection of issues, as shown in a list of them.
 */
public interface Selection extends IssueSelection {
  /**
   * The selected ones among the items of the list.
   */
  List toItems(Subscription items);
}
