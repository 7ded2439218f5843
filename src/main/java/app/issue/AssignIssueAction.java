/*
 * Action labeled "Assign…" that works on a list of CreateRequest items, with enablement set in
 * computeState. Its changes come from an IssueQueryBuilder for the first item's source, loading
 * defaults first and then per-user results.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

public class AssignIssueAction extends IssueOperation {
  public AssignIssueAction() {
    setDefaultPresentation(ActionTextKey.NAME, "Assign\u2026");
    setDefaultPresentation(ActionTextKey.ICON, IssueIcons.ASSIGN);
  }

  /**
   * The last call decides the state: enabled only when the first selected item's owner is an
   * IssueSource.
   */
  protected void computeState(PresentationContext context, List actionContext) {
    IssueSource uniqueTarget = null;
    for (Iterator ii = actionContext.iterator(); ii.hasNext();) {
      CreateRequest item = (CreateRequest) ii.next();
      final Connection owner = item.getConnection();
      if (owner instanceof IssueSource) {
        if (uniqueTarget == owner)
          continue;
        else if (uniqueTarget == null)
          uniqueTarget = (IssueSource) owner;
      }
      // Each per-item disable is overwritten by the final call; e.g. two items on the same source
      // S leave uniqueTarget as S and the last call enables. With an empty list uniqueTarget stays
      // null and the && stops before get(0), so the action is disabled.
      context.setEnabled(ValidationResult.DISABLED);
    }
    context.setEnabled(uniqueTarget != null
        && uniqueTarget == ((CreateRequest) actionContext.get(0)).getConnection()
        ? ValidationResult.ENABLED : ValidationResult.DISABLED);
  }

  protected String getActionId(Object actionContext) {
    return "assignIssue";
  }

  protected List buildChanges(List actionContext, LinkSource linkSource, Object source) {
    IssueQueryBuilder query = IssueQueryBuilder.create(getFirstIssue(actionContext), actionContext);
    query.loadDefault();
    query.loadByUser();
    return query.getResults();
  }

  private IssueSource getFirstIssue(List actionContext) {
    // Requires a non-empty list whose first connection is an IssueSource, checked only by
    // assertions.
    assert actionContext.size() > 0;
    Connection first = ((CreateRequest) actionContext.get(0)).getConnection();
    assert first instanceof IssueSource : first;
    return (IssueSource) first;
  }

  protected String getLabel(List items) {
    String key = ActionDispatcher.extractSingleKey(items);
    // Without a single key the count is shown, e.g. three items give "Assign 3 Issues".
    return (key != null) ? "Assign " + key : "Assign " + items.size() + " Issues";
  }
}
