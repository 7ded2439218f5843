package app.issue;

import org.apache.commons.httpclient.URI;

/**
 * For requests whose success is answered with a redirect: the redirect is not followed, and the
 * request ends with ConflictException, which the caller takes as the expected reply.
 */
public class ExpectRedirectHandler implements RedirectFilter {
  public URI filterRedirect(URI from, URI to) {
    throw new ConflictException();
  }
}
