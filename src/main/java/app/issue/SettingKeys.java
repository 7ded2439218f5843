package app.issue;

/**
 * Names of settings read by the connector and its HTTP code.
 */
public class SettingKeys {
  /**
   * System property: keep the secure flag of session cookies.
   */
  public static final String SECURE_COOKIES = "jira.http.secure.cookies";
  /**
   * Connector setting: the most issues loaded by one call.
   */
  public static final String MAX_PPC = "maxIssuesPerCall";
}
