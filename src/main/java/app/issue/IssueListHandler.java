package app.issue;

import java.util.Iterator;
import java.util.List;

/**
 * An action that puts the selected issues into the selected issue list.
 */
public abstract class IssueListHandler extends BaseIssueAction {
  protected IssueListHandler() {
    watchRole(IssueList.ROLE);
    watchRole(Issue.DATA_ROLE);
  }

  protected void execute(ActionContext context) {
    IssueList issueList = (IssueList) context.getSourceObject(IssueList.ROLE);
    applyToList(issueList, context.getSourceCollection(Issue.DATA_ROLE));
  }

  protected abstract void applyToList(IssueList issueList, List issues);

  /**
   * Appends the issues that the list does not hold yet, in their order.
   */
  protected void merge(List list, List issues) {
    for (Iterator ii = issues.iterator(); ii.hasNext();) {
      Object issue = ii.next();
      if (!list.contains(issue))
        list.add(issue);
    }
  }
}
