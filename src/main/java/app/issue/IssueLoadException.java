package app.issue;

/**
 * A single issue could not be loaded from the server.
 */
public class IssueLoadException extends AuthException {
  public IssueLoadException(String message) {
    super(message, "Cannot Load Issue", message);
  }

  public IssueLoadException(String message, Throwable cause) {
    super(message, cause, "Cannot Load Issue", message);
  }
}
