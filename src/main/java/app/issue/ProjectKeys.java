package app.issue;

/**
 * Patterns of project keys, such as "ABC", and of issue keys, a project key, a hyphen and a
 * number, such as "ABC-12".
 */
public class ProjectKeys {
  public static final String PATTERN = "[A-Za-z][A-Za-z0-9_]*";
  public static final String KEY_PATTERN = PATTERN + "\\-\\d+";
}
