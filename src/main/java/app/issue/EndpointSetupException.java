package app.issue;

/**
 * The remote endpoint cannot be reached, for example because its host is unknown.
 */
public class EndpointSetupException extends AuthException {
  public EndpointSetupException(String message, String details, Throwable cause) {
    super(message, cause, "Connection Problem", details);
  }
}
