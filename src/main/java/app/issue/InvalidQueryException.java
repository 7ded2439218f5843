package app.issue;

/**
 * The connection's query cannot be formed from its settings.
 */
public class InvalidQueryException extends RuntimeException {
  public InvalidQueryException(String message) {
    super(message);
  }
}
