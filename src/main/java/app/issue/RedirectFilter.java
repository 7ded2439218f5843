package app.issue;

import org.apache.commons.httpclient.URI;

/**
 * Sees each redirect of a request before it is followed. Returns the URI to go to instead, or null
 * to follow the redirect as it is; an exception aborts the request.
 */
public interface RedirectFilter {
  URI filterRedirect(URI from, URI to);
}
