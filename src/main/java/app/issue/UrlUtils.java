package app.issue;

import java.net.URL;

/**
 * Parts of URLs.
 */
public class UrlUtils {
  /**
   * The scheme, host and port of the URL with a slash, e.g. "http://host:8080/" for
   * "http://host:8080/a/b".
   */
  public static String toBaseUrl(URL url) {
    int port = url.getPort();
    return url.getProtocol() + "://" + url.getHost() + (port < 0 ? "" : ":" + port) + "/";
  }
}
