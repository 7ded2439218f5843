package app.issue;

/**
 * Timeouts of HTTP requests in milliseconds, set by the jira.http.connect.timeout and
 * jira.http.read.timeout system properties.
 */
public class ConnectionDefaults {
  public static int getConnectTimeout() {
    return SystemSettings.getInt("jira.http.connect.timeout", 30000);
  }

  public static int getReadTimeout() {
    return SystemSettings.getInt("jira.http.read.timeout", 120000);
  }
}
