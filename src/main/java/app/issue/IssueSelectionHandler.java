/*
 * A selection listener for issue fields whose context is an IssueSource. It applies the filters
 * using that source's core context, the session context and the source's cached keys, and returns
 * without doing anything for any other context.
 */
package app.issue;

import java.util.Set;

import org.almworks.util.detach.Lifespan;

final class IssueSelectionHandler implements SelectionListener {
  public void handleSelection(IssueFields2 issueFields, SessionContext sessionContext, FilterOperator filters) {
    Context context = issueFields.getContext();
    if (!(context instanceof IssueSource))
      return;
    IssueSource issueSource = (IssueSource) context;
    Set keys = issueSource.getCacheContext().getKeys();
    SelectionUtils.apply(filters, issueSource.getCoreContext(), sessionContext, keys, issueFields);
  }

  public void onEvent(SelectionEvent event, FilterOperator filters) {
  }

  public Object createEmpty(Lifespan lifespan, ObservableHandle selection, FilterOperator filters, Class type) {
    // This path is not expected to run; with assertions off, the method returns null.
    assert false;
    return null;
  }
}
