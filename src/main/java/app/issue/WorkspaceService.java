package app.issue;

import org.almworks.util.TypedKey;

/**
 * The workspace that the connectors run in: its connections and its local store. Registered under
 * ROLE.
 */
public interface WorkspaceService {
  TypedKey ROLE = TypedKey.create("workspace", WorkspaceService.class);

  ConnectionManager getConnectionManager();

  Factory getFactory();

  /**
   * The workspace's components by key, such as the default item of each kind.
   */
  ComponentContainer getRegistry();

  /**
   * The workspace's open connections with their names.
   */
  Mediator getConnectionRegistry();
}
