package app.issue;

/**
 * A URL that names no issue of this connection.
 */
public class InvalidUrlException extends IllegalArgumentException {
  public InvalidUrlException(String message) {
    super(message);
  }
}
