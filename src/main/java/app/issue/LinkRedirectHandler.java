package app.issue;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;

/**
 * The server answers a link it has made with a redirect to the issue page. Such a redirect sets
 * the success flag and ends the request; a redirect to the login page does neither.
 */
class LinkRedirectHandler implements RedirectFilter {
  private final boolean[] success;

  LinkRedirectHandler(boolean[] success) {
    this.success = success;
  }

  public URI filterRedirect(URI from, URI to) {
    try {
      String path = to.getPath();
      if (path != null && path.endsWith("/login.jsp"))
        return null;
    } catch (URIException e) {
      return null;
    }
    success[0] = true;
    throw new ConflictException();
  }
}
