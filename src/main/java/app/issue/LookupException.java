package app.issue;

/**
 * Thrown when a user or value named in the data cannot be looked up.
 */
public class LookupException extends RuntimeException {
  public LookupException(String message) {
    super(message);
  }
}
