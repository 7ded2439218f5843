package app.issue;

/**
 * Finds the connection that an item, such as an issue, belongs to.
 */
public interface IssueRegistry {
  /**
   * Null when no connection holds the item. With wait, a connection that is still starting is
   * waited for.
   */
  Connection find(FieldValue item, boolean wait);

  /**
   * Keeps the value as the one registered for the type.
   */
  void register(Class type, Object value);
}
