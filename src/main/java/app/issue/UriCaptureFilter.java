/*
 * Watches redirects for an issue browse address and stores the first group of the pattern into
 * captured[0]. The redirect itself is returned unchanged.
 */
package app.issue;

import java.util.regex.Matcher;

import org.apache.commons.httpclient.URI;

class UriCaptureFilter implements RedirectFilter {
  final JiraClientBase owner;
  final String[] captured;

  UriCaptureFilter(JiraClientBase owner, String[] captured) {
    this.owner = owner;
    this.captured = captured;
  }

  public URI filterRedirect(URI from, URI to) {
    Matcher m = JiraClientBase.issueBrowsePattern.matcher(to.getEscapedURI());
    if (m.find()) {
      // Each matching redirect overwrites captured[0], so the last match wins.
      captured[0] = m.group(1);
    }
    return to;
  }
}
