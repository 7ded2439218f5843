package app.issue;

/**
 * Fixed parts of the query forms.
 */
public class SearchConstants {
  /**
   * The operator of a field that the user picked in the query tree and that has none of its own.
   */
  public static final FilterOperator DEFAULT_OPERATOR = new FilterOperator("value", "Value");
}
