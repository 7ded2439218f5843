package app.issue;

import org.almworks.util.TypedKey;

/**
 * The workspace that the connectors run in: its connections and its local store. Registered under
 * ROLE.
 */
public interface WorkspaceService {
  TypedKey ROLE = TypedKey.create("workspace", WorkspaceService.class);

  ConnectionManager getConnectionManager();

  /**
   * The custom fields of the workspace's connections.
   */
  CustomFieldSettings getCustomFieldSettings();

  Factory getFactory();

  /**
   * Finds the connection that an item belongs to.
   */
  IssueRegistry getRegistry();

  /**
   * The workspace's open connections with their names.
   */
  Mediator getConnectionRegistry();

  /**
   * The changes of the local store's items.
   */
  StoreEvents getEvents();
}
