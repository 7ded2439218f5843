package app.issue;

/**
 * A connection of the workspace to one tracker server, known by its id. The connector's
 * connections are IssueSources.
 */
public interface Connection {
  String getId();
}
