package app.issue;

/**
 * The state of a connection as its users read it: the ConnectionState that the connection holds,
 * and whether the connection is offline, that is not ready to talk to its server.
 */
public class ConnectionStatus implements ContentSource {
  private final ContentSource state;

  public ConnectionStatus(ContentSource state) {
    this.state = state;
  }

  public boolean hasValue() {
    return state.hasValue();
  }

  public Object getValue() {
    return state.getValue();
  }

  public boolean isOffline() {
    return getValue() != ConnectionState.READY;
  }
}
