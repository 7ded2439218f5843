package app.issue;

import org.almworks.util.Util;

/**
 * Names a view shown in the main window: its name on a connection. Two descriptors with the same
 * name and connection stand for the same view.
 */
public final class ResourceDescriptor {
  private final String name;
  private final Connection connection;

  private ResourceDescriptor(String name, Connection connection) {
    this.name = name;
    this.connection = connection;
  }

  public static ResourceDescriptor create(String name, Connection connection) {
    return new ResourceDescriptor(name, connection);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof ResourceDescriptor))
      return false;
    ResourceDescriptor other = (ResourceDescriptor) obj;
    return Util.equals(name, other.name) && Util.equals(connection, other.connection);
  }

  public int hashCode() {
    return (name == null ? 0 : name.hashCode()) * 31 + (connection == null ? 0 : connection.hashCode());
  }

  public String toString() {
    return name;
  }
}
