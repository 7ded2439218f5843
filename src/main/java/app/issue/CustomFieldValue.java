package app.issue;

/**
 * One value of a custom field as the server sends it: the text and, for option values, the
 * option's key (null when the server gives none).
 */
public class CustomFieldValue {
  private final String text;
  private final String name;

  public CustomFieldValue(String text, String name) {
    this.text = text;
    this.name = name;
  }

  public String getText() {
    return text;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return name == null ? String.valueOf(text) : name + "=" + text;
  }
}
