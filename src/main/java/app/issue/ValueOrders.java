package app.issue;

/**
 * Orders of a field's values where they are listed and searched.
 */
public enum ValueOrders implements SearchSource {
  /**
   * The values' own order.
   */
  NATURAL
}
