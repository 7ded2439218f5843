/*
 * Reports a failed login during a connection test: it stops the syncer, then shows the error
 * details and a final failure message.
 */
package app.issue;

class LoginTestTask implements Runnable {
  final AuthException ex;
  final QueryRunner owner;

  LoginTestTask(QueryRunner owner, AuthException ex) {
    this.owner = owner;
    this.ex = ex;
  }

  @Override
  public void run() {
    owner.query.syncer.stop();
    String text;
    // Only a captcha login failure shows its own summary; any other auth error gets the generic
    // credentials text.
    if (ex instanceof CaptchaLoginException) {
      text = "Authentication failed: " + ex.getSummary() + ".";
    } else
      text = "Invalid username or password";
    owner.query.showMessage(true, text,
      "<html>We tried to log in to JIRA using given login and password,<br>and got the following error:<br><br>" +
        ex.getDetails());
    owner.query.showMessage(true, "Connection test failed.", null);
  }
}
