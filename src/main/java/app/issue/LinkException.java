package app.issue;

/**
 * A link to a server page cannot be made, such as from a malformed server address.
 */
public class LinkException extends RuntimeException {
  public LinkException(String message) {
    super(message);
  }
}
