/*
 * Adds decorator=none to the resulting URI and ignores the original one; a single shared instance
 * serves every caller.
 */
package app.issue;

import org.apache.commons.httpclient.URI;

class NoDecoratorUriFilter implements UriFilter {
  public static final NoDecoratorUriFilter INSTANCE = new NoDecoratorUriFilter();

  public URI withDecoratorNone(URI originalUri, URI resultingUri) {
    return CookieUtil.withParam(resultingUri, "decorator", "none");
  }
}
