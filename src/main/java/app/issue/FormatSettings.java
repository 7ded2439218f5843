package app.issue;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

/**
 * Provides the HTTP clients of the program. They share one connection manager and use the proxy
 * of the JVM's http.proxyHost and http.proxyPort properties unless asked to ignore it.
 */
public class FormatSettings {
  public static final FormatSettings DEFAULT = new FormatSettings();
  public static final Logger ROLE = Logger.create("httpClientProvider");

  private final MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();

  public HttpClient createClient(boolean ignoreProxy) {
    HttpClient client = new HttpClient(manager);
    String proxyHost = System.getProperty("http.proxyHost");
    if (!ignoreProxy && proxyHost != null && proxyHost.trim().length() > 0)
      client.getHostConfiguration().setProxy(proxyHost.trim(), SystemSettings.getInt("http.proxyPort", 80));
    return client;
  }
}
