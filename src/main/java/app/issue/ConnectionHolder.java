package app.issue;

import org.almworks.util.TypedKey;

/**
 * The connection that a view, an edit or a session belongs to, kept under KEY.
 */
public class ConnectionHolder {
  public static final Key KEY = new Key("connectionHolder");

  private final Connection connection;

  public ConnectionHolder(Connection connection) {
    this.connection = connection;
  }

  public Connection getConnection() {
    return connection;
  }

  public static class Key extends TypedKey {
    Key(String name) {
      super(name, ConnectionHolder.class);
    }

    public Object getFromHandle(ObservableHandle handle) {
      return handle.getValue(this);
    }
  }
}
