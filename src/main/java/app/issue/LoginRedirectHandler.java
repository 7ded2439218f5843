/*
 * Redirect filter that aborts a redirect by throwing ConflictException when it leads to
 * ManageLinks.jspa without a linkType parameter, or to login.jsp. It records the login case in a
 * flag, and every redirect that goes through returns null.
 */
package app.issue;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;

public class LoginRedirectHandler implements RedirectFilter {
  private boolean loginDetected = false;


  public URI filterRedirect(URI uri, URI uri2) {
    try {
      String path = uri2.getPath();
      if(path != null && path.endsWith("/ManageLinks.jspa")) {
        String query = uri2.getEscapedQuery();
        // Only a present query string lacking linkType= aborts; a redirect with no query string
        // passes.
        if(query != null && query.indexOf("linkType=") < 0) {
          throw new ConflictException();
        }
      }
      if(path != null && path.endsWith("/login.jsp")) {
        // The flag stays set once raised, because nothing resets it.
        loginDetected = true;
        throw new ConflictException();
      }
    } catch (URIException e) {
      // ignored
    }
    return null;
  }


  public boolean isLoginDetected() {
    return loginDetected;
  }
}
