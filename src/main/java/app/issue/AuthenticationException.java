/*
 * Signals an authentication failure reported by the server side; the public constructor has no
 * cause, uses the short message "Authentication Problem" and tags the error ACCESS_DENIED.
 */
package app.issue;

public class AuthenticationException extends SoapServiceException {
  public AuthenticationException(String msg) {
    super(msg, null, "Authentication Problem", "JIRA server-side reported an authentication problem (" + msg + ")",
      UploadError.ACCESS_DENIED);
  }

  protected AuthenticationException(String msg, Throwable cause, String shortMessage, String longMessage,
    UploadError error)
  {
    super(msg, cause, shortMessage, longMessage, error);
  }
}
