package app.issue;

import org.almworks.util.Log;

/**
 * Receives the text of the HTTP traffic for tracing. The default writes it to the debug log.
 */
public class ReaderOptions {
  public static final ReaderOptions DEFAULT = new ReaderOptions();
  public static final Logger ROLE = Logger.create("httpTraffic");

  public void write(String requestName, String text) {
    Log.debug(requestName + ": " + text);
  }
}
