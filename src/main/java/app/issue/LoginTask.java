/*
 * Logs in over SOAP with the context's stored credentials and keeps the session token the call
 * returns, which getEndpointUrl hands out. prepare clears the token before a run, so a token read
 * afterwards comes only from the latest successful perform.
 */
package app.issue;

class LoginTask extends SoapTask {
  private String sessionToken = null;
  static final boolean assertionsDisabled = !LoginTask.class.desiredAssertionStatus();

  public LoginTask(ProjectContext context, AbortGuard guard) {
    super(context, guard, false);
  }

  @Override
  protected void perform() {
    this.getSession().check();
    Credentials credentials = (Credentials) this.getContext().get(ClientKeys.authKey);
    // Empty credentials raise an AssertionError when assertions are on; otherwise
    // CredentialsRequiredException asks for credentials.
    if (credentials.isEmpty()) {
      if (!assertionsDisabled) {
        throw new AssertionError(credentials);
      } else {
        throw new CredentialsRequiredException();
      }
    } else {
      String username = credentials.getUserName();
      String password = credentials.getPassword();
      // A missing user name or password also requires credentials, and no login call is made.
      if (username != null && password != null) {
        this.sessionToken = (String) this.invokeRaw("login", String.class, true, false, true, new Object[]{username, password});
      } else {
        throw new CredentialsRequiredException();
      }
    }
  }

  @Override
  protected void prepare() {
    this.sessionToken = null;
  }

  public String getEndpointUrl() {
    // Asserts that perform has stored a token; with assertions off, a null token is returned.
    if (!assertionsDisabled && this.sessionToken == null) {
      throw new AssertionError();
    } else {
      return this.sessionToken;
    }
  }
}
