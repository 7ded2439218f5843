package app.issue;

/**
 * Thrown to a waiter when its connection is disabled while it waits.
 */
public class ConnectionDisabledException extends RuntimeException {
  public ConnectionDisabledException(String message) {
    super(message);
  }
}
