/*
 * Rejects any redirect whose escaped location contains "/browse/" after its first character by
 * throwing ConflictException; every other redirect gets null.
 */
package app.issue;

import org.apache.commons.httpclient.URI;

final class BrowseUriResolver implements RedirectFilter {
  public URI filterRedirect(URI current, URI location) {
    String uriString = location.getEscapedURI();
    if (uriString != null && uriString.indexOf("/browse/") > 0) {
      // the redirect points to a browse page
      throw new ConflictException();
    }
    return null;
  }
}
