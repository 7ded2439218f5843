package app.issue;

/**
 * A connection of the workspace to one tracker server, known by its id. The connector's
 * connections are IssueSources.
 */
public interface Connection {
  String getId();

  /**
   * The connector that made the connection.
   */
  JiraConnector getConnector();

  /**
   * The connection's own item in the local store.
   */
  Artifact getProjectKey();

  /**
   * The name that the user knows the item by: its name, else its key.
   */
  String getDisplayName(ArtifactValue value);

  /**
   * The connection's saved settings.
   */
  ConfigStore getConfiguration();
}
