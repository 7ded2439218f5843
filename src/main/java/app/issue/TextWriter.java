package app.issue;

import java.util.Date;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * The HTTP client of a connection's tasks. The client is made by the provider on first use, with
 * the encoding, user agent and proxy choice set before that.
 */
public class TextWriter implements Output {
  private final FormatSettings provider;
  private final ReaderOptions traffic;
  private String encoding;
  private String userAgent;
  private boolean ignoreProxy;
  private ColumnFilter feedbackHandler;
  private HttpClient client;

  public TextWriter(FormatSettings provider, ReaderOptions traffic) {
    this.provider = provider;
    this.traffic = traffic;
  }

  /**
   * The client is released when the lifespan ends.
   */
  public void init(Lifespan life, ContentSource source) {
    life.add(new Detach() {
      protected void doDetach() {
        release();
      }
    });
  }

  public void setFilter(ColumnFilter feedbackHandler) {
    this.feedbackHandler = feedbackHandler;
  }

  public synchronized void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public synchronized void setIgnoreProxy(boolean ignoreProxy) {
    this.ignoreProxy = ignoreProxy;
  }

  public synchronized void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  public synchronized HttpClient getHttpClient() {
    if (client == null) {
      client = provider.createClient(ignoreProxy);
      if (encoding != null)
        client.getParams().setContentCharset(encoding);
      if (userAgent != null)
        client.getParams().setParameter(HttpMethodParams.USER_AGENT, userAgent);
    }
    return client;
  }

  public synchronized long getExpirationTime() {
    if (client == null)
      return 0;
    long first = 0;
    Cookie[] cookies = client.getState().getCookies();
    for (int i = 0; i < cookies.length; i++) {
      Date expiry = cookies[i].getExpiryDate();
      if (expiry != null && (first == 0 || expiry.getTime() < first))
        first = expiry.getTime();
    }
    return first;
  }

  /**
   * The local clock stands for the server's.
   */
  public long getServerTime() {
    return System.currentTimeMillis();
  }

  /**
   * Hands the text of a request's traffic to the connection's tracer.
   */
  public void trace(String requestName, String text) {
    traffic.write(requestName, text);
  }

  public synchronized void release() {
    client = null;
  }

  public AttachmentLoader submit(String id, HttpMethodFactory factory) {
    return new AttachmentLoader(id, getHttpClient(), factory);
  }
}
