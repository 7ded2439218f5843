/*
 * Inspects HTTP redirects and turns a redirect to the session timeout page into a
 * SessionTimeoutException. Other targets pass through unchanged, and a null target stays null.
 */
package app.issue;

import org.apache.commons.httpclient.URI;

class SessionTimeoutRedirect implements RedirectFilter {
  final JiraClientBase owner;

  SessionTimeoutRedirect(JiraClientBase owner) {
    this.owner = owner;
  }

  public URI filterRedirect(URI from, URI to) {
    if (to == null)
      return null;
    String escapedPath = to.getEscapedPath();
    if (escapedPath != null && escapedPath.endsWith("/SessionTimeoutMessage.jspa")) {
      throw new SessionTimeoutException();
    }
    return to;
  }
}
