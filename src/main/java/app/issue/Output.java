package app.issue;

import org.apache.commons.httpclient.HttpClient;

/**
 * The HTTP client of one connection's tasks, with the cookies of its session.
 */
public interface Output {
  HttpClient getHttpClient();

  /**
   * When the first of the session's cookies expires, in milliseconds since the epoch; 0 when
   * none expires.
   */
  long getExpirationTime();

  /**
   * The time to compare with the server's dates, in milliseconds since the epoch.
   */
  long getServerTime();

  /**
   * Ends the use of the client; the next task gets a new one.
   */
  void release();

  /**
   * A loader that runs the factory's method on this client when asked; id names the download.
   */
  AttachmentLoader submit(String id, HttpMethodFactory factory);
}
