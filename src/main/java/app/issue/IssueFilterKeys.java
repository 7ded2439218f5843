/*
 * Registered key constants for filtering issues by author and by project and for the XML format,
 * with the description key as the default.
 */
package app.issue;

public class IssueFilterKeys extends DefaultFilterSettings {
  public static final RegisteredKey DEFAULT_KEY = CommonFieldKeys.descriptionKey;
  public static final RegisteredKey AUTHOR_FILTER = RegisteredKey.create("FILTER.AUTHOR");
  public static final RegisteredKey PROJECT_FILTER = RegisteredKey.create("FILTER.PROJECT");

  public static final RegisteredKey XML_FORMAT = RegisteredKey.create("XML");
}
