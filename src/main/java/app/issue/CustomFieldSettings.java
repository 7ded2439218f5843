package app.issue;

import java.util.Iterator;

/**
 * The custom fields of the workspace's connections, found by their items.
 */
public class CustomFieldSettings {
  private final ConnectionManager connections;

  public CustomFieldSettings(ConnectionManager connections) {
    this.connections = connections;
  }

  /**
   * The field of the item's connection whose item it is; null when there is none.
   */
  public ConfiguredField find(FieldValue field) {
    if (field == null)
      return null;
    Connection connection = connections.findConnection(field);
    if (!(connection instanceof IssueSource))
      return null;
    for (Iterator ii = ((IssueSource) connection).getCacheContext().getFieldCollection().iterator(); ii.hasNext();) {
      ConfiguredField configured = (ConfiguredField) ii.next();
      if (FieldUtils.equal(configured.getArtifact(), field))
        return configured;
    }
    return null;
  }
}
