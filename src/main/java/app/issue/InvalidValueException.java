package app.issue;

/**
 * Thrown when a value factory rejects the value it is asked to wrap.
 */
public class InvalidValueException extends RuntimeException {
  public InvalidValueException(String message) {
    super(message);
  }
}
