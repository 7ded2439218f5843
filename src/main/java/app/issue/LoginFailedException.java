/*
 * Service exception for a failed login, classed as access denied. It keeps the server's message in
 * its texts and also separately for getLoginMessage.
 */
package app.issue;

public class LoginFailedException extends TypedServiceException {
  private final String loginMessage;

  public LoginFailedException(String loginMessage) {
    super("jira login failed: " + loginMessage,
      "JIRA login failed",
      "JIRA login failed: " + loginMessage,
      UploadError.ACCESS_DENIED);

    this.loginMessage = loginMessage;
  }

  public String getLoginMessage() {
    return loginMessage;
  }
}
