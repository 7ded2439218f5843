package app.issue;

import org.almworks.util.Log;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;

/**
 * Inserts the missing '&' before the decorator parameter of a decorator URI; returns null if there is nothing to fix.
 */
class DecoratorUrlRewriter implements RedirectFilter {
  private static final String OLD_DECORATOR_PARAM = "?rc=1decorator=";
  private static final String NEW_DECORATOR_PARAM = "?rc=1&decorator=";

  public URI filterRedirect(URI baseUri, URI decoratorUri) {
    if (decoratorUri == null)
      return null;
    try {
      String sUrl = decoratorUri.getEscapedURI();
      // The match runs on the escaped form, and only the first occurrence is rewritten.
      int pos = sUrl.indexOf(OLD_DECORATOR_PARAM);
      if (pos < 0)
        return null;
      String newUrl = sUrl.substring(0, pos) + NEW_DECORATOR_PARAM + sUrl.substring(pos + OLD_DECORATOR_PARAM.length());
      // true tells the URI the string is already escaped, so it is not escaped a second time.
      return new URI(newUrl, true);
    } catch (URIException e) {
      // A malformed result is logged and reported as null, the same as nothing to fix.
      Log.warn(e);
      return null;
    }
  }
}
