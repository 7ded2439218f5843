package app.issue;

/**
 * The field that the user picked in the query tree, with the values it can take. The host
 * registers the current one with the ServiceLocator; there is none while nothing is picked.
 */
public interface SelectionEvent {
  /**
   * The binding of the picked field.
   */
  FieldBinding getNode();

  /**
   * The values of the picked field, an IssueValues2.
   */
  Object getValues();
}
