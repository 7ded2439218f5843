/*
 * A redirect filter that sets index 0 of the shared flag array when a redirect target's path
 * contains "/browse/", then aborts that redirect by throwing; the caller owns the array and reads
 * the flag.
 */
package app.issue;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;

class BrowseUrlRedirectHandler implements RedirectFilter {
  private final boolean[] browseFlag;

  public BrowseUrlRedirectHandler(boolean[] browseFlag) {
    this.browseFlag = browseFlag;
  }

  public URI filterRedirect(URI requestURI, URI redirectTargetURI) {
    try {
      String path = redirectTargetURI.getPath();
      if(path.indexOf("/browse/") >= 0) {
        browseFlag[0] = true;
        throw new ConflictException();
      }
    } catch (URIException e) {
      return null;
    }
    return null;
  }
}
