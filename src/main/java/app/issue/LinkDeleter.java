/*
 * Removes an issue link through the JIRA web interface. performLoad does nothing; performCleanup
 * builds the form parameters from the command and requests DeleteLink.jspa, retrying
 * ManageLinks.jspa with the same parameters only when the first answers 404. Each request carries
 * a login-redirect detector and the no-check header, and error markup in the returned page is
 * thrown as a failure.
 */
package app.issue;

import java.net.HttpURLConnection;

class LinkDeleter extends JiraClientBase {
  private final RemoveLinkCommand issue;

  public LinkDeleter(ProjectContext connector, RemoveLinkCommand issue) {
    super(connector, issue.getContext(), true);
    this.issue = issue;
  }

  @Override
  protected void performLoad() {
  }

  @Override
  protected void performCleanup() {
    String params = newDueDateHandler();

    try {
      checkMovedKey("DeleteLink.jspa", params);
    } catch (HttpStatusException e) {
      if (e.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND)
        checkMovedKey("ManageLinks.jspa", params);
      else
        throw e;
    }

  }

  private void checkMovedKey(String jspaName, String params) {
    HttpRequest httpRequest = lookupValue(getBaseUrl() + "/secure/" + jspaName + params, true);

    LoginRedirectHandler redirectDetector = new LoginRedirectHandler();
    httpRequest.addHandler(redirectDetector);
    JiraConstants.addNoCheckHeader(httpRequest);

    try {
      HtmlErrorParser.throwIfErrors(httpRequest.execute().getDocument().getRootElement(), "Failed to remove link");
    } catch (ConflictException e) {
      if (redirectDetector.isLoginDetected())
        throw new CredentialsRequiredException();
    }
  }

  private String newDueDateHandler() {
    StringBuilder sb = new StringBuilder();
    CookieUtil.appendParam(sb, "id", String.valueOf(issue.getLinkId()));
    // The link end is sent as destId or sourceId depending on collectItems().
    CookieUtil.appendParam(sb, issue.collectItems() ? "destId" : "sourceId", String.valueOf(issue.releaseContext()));
    CookieUtil.appendParam(sb, "linkType", String.valueOf(issue.closeSafely()));
    CookieUtil.appendParam(sb, "confirm", "true");
    CookieUtil.appendParam(sb, "decorator", "none");
    return sb.toString();
  }
}
