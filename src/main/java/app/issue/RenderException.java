package app.issue;

/**
 * An item cannot be rendered as a shown value of its kind.
 */
public class RenderException extends RuntimeException {
  public RenderException(String message) {
    super(message);
  }
}
