package app.issue;

/**
 * Titles of the settings tabs.
 */
public class TitleFormatter {
  public static String format(String connectionName) {
    return "Projects of " + (connectionName == null ? "the new connection" : "\"" + connectionName + "\"");
  }
}
