package app.issue;

/**
 * A link cannot be created; the message tells the user why.
 */
public class LinkCreationException extends RuntimeException {
  public LinkCreationException(String message) {
    super(message);
  }
}
