/*
 * Authentication failure that asks the user to log in through the web interface and retry, built
 * from the base URL and classed as access denied.
 */
package app.issue;

public class CaptchaLoginException extends AuthenticationException {
  public CaptchaLoginException(String baseUrl) {
    super(baseUrl, null, "CAPTCHA: please log in using web interface, then retry",
      "JIRA reported maximum number of failed logins exceeded (" + baseUrl + "). " +
      "Please log in using web interface, then retry.", UploadError.ACCESS_DENIED);
  }

}
