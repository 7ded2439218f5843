package app.issue;

/**
 * The connections of the workspace.
 */
public interface ConnectionManager {
  /**
   * Blocks until the saved connections have been opened.
   */
  void awaitReady() throws InterruptedException;

  /**
   * The connection that the item of the local store belongs to, or null when none is open yet.
   */
  Connection findConnection(Object item);

  /**
   * The connection that the item of the local store belongs to, or null. With wait, blocks until
   * the saved connections have been opened.
   */
  Connection findConnection(Object item, boolean wait) throws InterruptedException;

  /**
   * Replaces the saved settings of the connection with the values and applies them; with an id
   * that no connection has, a new connection is made with them.
   */
  void updateConfiguration(String connectionId, LinkSource values) throws ConfigUpdateException;

  /**
   * The display name of the connection with the id; the id itself when it has none.
   */
  String getDisplayName(String connectionId);
}
