package app.issue;

/**
 * An HTTP method could not be set up, for example because its URL cannot be parsed.
 */
public class HttpSetupException extends RuntimeException {
  public HttpSetupException(String message, Throwable cause) {
    super(message, cause);
  }
}
