package app.issue;

/**
 * Thrown when the condition of an AbortGuard asks the running operation to stop.
 */
public class AbortedException extends RuntimeException {
  public AbortedException() {
    super("operation aborted");
  }
}
