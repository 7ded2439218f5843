/*
 * Builds a fresh GET request for a fixed URL on each call. The URL is first parsed as already
 * escaped. If the library rejects it, the URL is parsed again with escaping applied, and a second
 * failure becomes an HttpSetupException.
 */
package app.issue;

import org.almworks.util.Log;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;

class UrlGetMethodFactory implements HttpMethodFactory {
  final String url;
  final ScheduledLoader source;

  UrlGetMethodFactory(ScheduledLoader scheduledLoader, String url) {
    source = scheduledLoader;
    this.url = url;
  }

  public HttpMethodBase createMethod() {
    GetMethod getMethod = new GetMethod();
    URI uri = null;
    try {
      // With escaped set, a URL holding %20 passes as it is, while one with a raw space is
      // rejected and triggers the retry.
      uri = new URI(url, true, "UTF-8");
    } catch (URIException e) {
      Log.warn("cannot set URL to " + url + ", trying with conversion", e);
    } catch (IllegalArgumentException e) {
      Log.warn("cannot set URL to " + url + ", trying with conversion", e);
    }
    try {
      if (uri == null)
        uri = new URI(url, false, "UTF-8");
      getMethod.setURI(uri);
    } catch (URIException e) {
      throw new HttpSetupException("cannot set URL to " + url, e);
    } catch (IllegalArgumentException e) {
      throw new HttpSetupException("cannot set URL to " + url, e);
    }
    return getMethod;
  }
}
