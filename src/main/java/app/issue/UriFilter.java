package app.issue;

import org.apache.commons.httpclient.URI;

/**
 * Rewrites the address of a request before it is sent, and of each redirect it follows.
 */
public interface UriFilter {
  URI withDecoratorNone(URI originalUri, URI resultingUri);
}
