package app.issue;

/**
 * Full-text search in issue values: a value matches when each of the patterns occurs in its text,
 * ignoring case.
 */
public class PatternMatcher {
  private final String[] patterns;

  public PatternMatcher(char[][] patterns) {
    this.patterns = new String[patterns.length];
    for (int i = 0; i < patterns.length; i++)
      this.patterns[i] = new String(patterns[i]).toLowerCase();
  }

  /**
   * Reads the value under the attribute as the given type; text values are searched by their
   * text, other values by their string form.
   */
  public boolean matches(ArtifactValue artifact, Object attribute, Class valueType) throws InterruptedException {
    if (Thread.interrupted())
      throw new InterruptedException();
    Object value = artifact.get(attribute, valueType);
    if (value == null)
      return false;
    String text = value instanceof TextValue ? ((TextValue) value).getText() : String.valueOf(value);
    if (text == null)
      return false;
    text = text.toLowerCase();
    for (int i = 0; i < patterns.length; i++)
      if (text.indexOf(patterns[i]) < 0)
        return false;
    return true;
  }
}
