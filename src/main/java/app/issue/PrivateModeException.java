package app.issue;

/**
 * The server allows no anonymous access.
 */
public class PrivateModeException extends CredentialsRequiredException {
  public PrivateModeException() {
    super(null, "anonymous access is not allowed");
  }
}
