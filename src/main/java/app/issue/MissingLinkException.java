package app.issue;

/**
 * A link type item that cannot be read as a link type: it has neither an inward nor an outward
 * name.
 */
public class MissingLinkException extends RuntimeException {
  private final FieldValue link;

  public MissingLinkException(String message, FieldValue link) {
    super(message);
    this.link = link;
  }
}
