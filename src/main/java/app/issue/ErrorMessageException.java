/*
 * A credentials exception that carries its own display text, returned by getText; when built with
 * a cause, the superclass message comes from that cause.
 */
package app.issue;

public class ErrorMessageException extends CredentialsRequiredException {
  private final String message;

  public ErrorMessageException(Throwable cause, String message) {
    super(cause, cause.getMessage());
    this.message = message;
  }

  public ErrorMessageException(String message) {
    this.message = message;
  }

  public String getText() {
    return message;
  }
}
