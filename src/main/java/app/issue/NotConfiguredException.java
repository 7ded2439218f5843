package app.issue;

/**
 * The connection has no valid settings yet, so no client can be made for it.
 */
public class NotConfiguredException extends AuthException {
  public NotConfiguredException() {
    super("connection is not configured", "Not Configured", "The connection is not configured.");
  }
}
