package app.issue;

/**
 * Finds the connection context that an item, such as an issue, belongs to.
 */
public interface IssueRegistry {
  /**
   * Null when no connection holds the item. With wait, a connection that is still starting is
   * waited for.
   */
  Context find(FieldValue item, boolean wait);
}
