package app.issue;

/**
 * Thrown when the condition of an AbortGuard asks the running operation to stop.
 */
public class AbortedException extends AuthException {
  public AbortedException() {
    super("operation aborted", "Operation Aborted", "The operation was stopped before it completed.");
  }
}
