package app.issue;

/**
 * A stored value that cannot be shown.
 */
public class ValueException extends RuntimeException {
  public ValueException(String message) {
    super(message);
  }
}
