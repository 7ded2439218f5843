package app.issue;

/**
 * Base of a connection to a tracker server. It keeps the connection's storage, the state of its
 * start, and the session state that its remote tasks share, and finds components in the container
 * of its source.
 */
public abstract class AbstractConnection implements ComponentContext {
  protected final Storage persistence;
  protected final IssueSource connectionInfo;
  private final RemoteSettings authContext = new RemoteSettings();
  private final Ordering state =
    Ordering.create(new ConnectionState(OperationStatus.WORKING, "Starting connection"));

  protected AbstractConnection(IssueSource source, Factory connectionFactory, HistoryTracker historyTracker,
    Storage storage)
  {
    this.connectionInfo = source;
    this.persistence = storage.getChild("connection");
  }

  public abstract AttributeProvider getAttributeProvider();

  /**
   * Starts the connection's services; its provider calls it when the provider starts.
   */
  public abstract void start();

  public ItemSource getSource() {
    return connectionInfo;
  }

  public String getConnectionId() {
    return connectionInfo.getId();
  }

  /**
   * The source that identifies this connection, in sync scopes and remote API flags.
   */
  public IssueSource getKey() {
    return connectionInfo;
  }

  public Object getComponent(Object role) {
    return connectionInfo.getMainContext().getComponent(role);
  }

  /**
   * The session state of the connection's remote tasks: its login token and cookies.
   */
  public RemoteSettings getAuthContext() {
    return authContext;
  }

  /**
   * Holds a ConnectionState; READY from startServices until stop.
   */
  public ContentSource getState() {
    return state;
  }

  /**
   * The component that the connection's HTTP clients report to, when the program registers one.
   */
  public ColumnFilter getTransport() {
    return (ColumnFilter) connectionInfo.getMainContext().get(ColumnFilter.class);
  }

  protected void startServices() {
    state.setValue(ConnectionState.READY);
  }

  public void stop() {
    state.setValue(new ConnectionState(OperationStatus.WORKING, "Connection stopped"));
  }
}
