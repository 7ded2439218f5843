package app.issue;

/**
 * An operation on a value that failed, such as text that does not parse.
 */
public class OperationException extends Exception {
  public OperationException() {
  }
}
