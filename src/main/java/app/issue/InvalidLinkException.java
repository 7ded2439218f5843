package app.issue;

/**
 * Thrown when a link's address cannot be shown or opened.
 */
public class InvalidLinkException extends RuntimeException {
  public InvalidLinkException(String message) {
    super(message);
  }
}
