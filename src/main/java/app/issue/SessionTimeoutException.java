package app.issue;

/**
 * The server redirected to its session timeout page: the session has to be opened again.
 */
public class SessionTimeoutException extends CredentialsRequiredException {
  public SessionTimeoutException() {
    super(null, "session timed out");
  }
}
