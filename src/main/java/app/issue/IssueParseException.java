package app.issue;

/**
 * A server response that cannot be read as the expected document.
 */
public class IssueParseException extends AuthException {
  public IssueParseException(String url, String message) {
    super("cannot parse " + url + ": " + message, "Cannot Read Server Response",
      "The server returned a response that could not be read:\n" + message);
  }
}
