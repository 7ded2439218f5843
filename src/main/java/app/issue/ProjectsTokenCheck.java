package app.issue;

/**
 Checks whether the SOAP API is available on the server by calling getProjects with an invalid token.
 */
public class ProjectsTokenCheck extends SoapTask {
  /**
   * Session whose key this check runs under and which receives the result.
   */
  private final SoapTestSession connection;

  public ProjectsTokenCheck(ProjectContext context, SoapTestSession connection) {
    super(context, connection.getContext(), false);
    this.connection = connection;
  }

  @Override
  protected void perform() {
    // The result is stored on the session in either case, so a disabled API is recorded too.
    boolean enabled = getEndpointUrl();
    connection.setSoapEnabled(enabled);
  }

  /**
   @return false if the remote API is disabled on this server
   */
  private boolean getEndpointUrl() {
    // A non-empty stored token counts as SOAP enabled without any probing call.
    String token = SoapFieldMapping.getToken(getContext());
    if (token != null && token.length() > 0)
      return true;

    // Any other AuthException, such as a rejected token, counts as enabled. Because the class is
    // compared exactly, subclasses of SoapFaultException count as enabled.
    try {
      invokeRaw("getProjects", ProjectFields[].class, true, false, false, new Object[] {"invalidToken"});
    } catch (AuthException e) {
      // only a disabled remote API or a plain SOAP fault means SOAP is unavailable
      return !(e instanceof RemoteApiDisabledException || e.getClass().equals(SoapFaultException.class));
    }
    // a call with an invalid token is not expected to succeed
    assert false;
    // Reached only with assertions off, and a successful call counts as enabled.
    return true;
  }

  @Override
  protected void prepare() {
  }
}
