package app.issue;

/**
 * The connection was given up before it completed; a UserMessageException cause carries the text
 * to show.
 */
public class ConnectionAbortedException extends AuthException {
  public ConnectionAbortedException(Throwable cause) {
    super("connection aborted", cause, "Connection aborted", cause == null ? null : cause.getMessage());
  }
}
