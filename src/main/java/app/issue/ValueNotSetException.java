package app.issue;

/**
 * A value was read that has not been set yet, such as the user name of a connection that has not
 * logged in.
 */
public class ValueNotSetException extends RuntimeException {
  public ValueNotSetException(String message) {
    super(message);
  }
}
