/*
 * A fixed set of connection states, each pairing an OperationStatus with the message that toString
 * also returns. The six constants cover a connection test that fails, is running or succeeds, and
 * loading the project list once the connection is established.
 */
package app.issue;

class ConnectionState {
  public static final ConnectionState TEST_FAILED = new ConnectionState(OperationStatus.FAILURE, "Connection test failed");
  public static final ConnectionState TESTING = new ConnectionState(OperationStatus.WORKING, "Testing connection");
  public static final ConnectionState ESTABLISHED = new ConnectionState(OperationStatus.WORKING, "Connection established, loading project list");
  public static final ConnectionState TEST_SUCCEEDED = new ConnectionState(OperationStatus.SUCCESS, "Connection test successful");
  public static final ConnectionState PROJECTS_FAILED = new ConnectionState(OperationStatus.FAILURE, "Could not load projects");
  public static final ConnectionState READY = new ConnectionState(OperationStatus.SUCCESS, "Connection ready");

  private final String message;
  private final OperationStatus status;

  public ConnectionState(OperationStatus status, String message) {
    this.message = message;
    this.status = status;
  }

  public String getMessage() {
    return message;
  }

  public OperationStatus getStatus() {
    return status;
  }

  /**
   * Only a started connection is active.
   */
  public boolean isActive() {
    // The test is by identity, so only the READY constant counts as active; a separately built
    // state with SUCCESS status and the same message does not.
    return this == READY;
  }

  @Override
  public String toString() {
    return message;
  }
}
