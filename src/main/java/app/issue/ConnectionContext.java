package app.issue;

/**
 * The user that a connection works as: the user's item in the local store, and the display names
 * of the connection's users.
 */
public interface ConnectionContext {
  Artifact getItemKey();

  String getDisplayName(Object userKey);
}
