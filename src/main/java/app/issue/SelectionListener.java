package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * A part of a group of fields that follows the issue selected in a form: it fills the group's
 * session for the selected issue.
 */
public interface SelectionListener {
  /**
   * Fills the session, under the operator, for the issue that is now selected.
   */
  void handleSelection(IssueFields2 issueFields, SessionContext sessionContext, FilterOperator filters);

  /**
   * Told of a field picked in the query tree.
   */
  void onEvent(SelectionEvent event, FilterOperator filters);

  /**
   * The value of the type that stands for no selection, kept for the lifespan.
   */
  Object createEmpty(Lifespan lifespan, ObservableHandle selection, FilterOperator filters, Class type);
}
