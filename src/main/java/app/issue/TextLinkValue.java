package app.issue;

/**
 * The text of a link field as read from the server's page.
 */
public class TextLinkValue extends LinkValue {
  public TextLinkValue(String text) {
    super(text);
  }
}
