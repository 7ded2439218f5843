package app.issue;

/**
 * A text field value, such as a summary, a description or a comment body.
 */
public class TextValue {
  public static final TextValue EMPTY = new TextValue("");

  private String text;

  protected TextValue(String text) {
    this.text = text;
  }

  public static TextValue create(String text) {
    return new TextValue(text);
  }

  /**
   * The text of the value, or null for no value.
   */
  public static String textOf(TextValue value) {
    return value == null ? null : value.getText();
  }

  public String getText() {
    return text;
  }

  /**
   * True when there is no text or only white space.
   */
  public boolean isBlank() {
    return text == null || text.trim().length() == 0;
  }

  public void setText(String text) {
    this.text = text;
  }

  public boolean equals(Object o) {
    return o instanceof TextValue && java.util.Objects.equals(text, ((TextValue) o).text);
  }

  public int hashCode() {
    return text == null ? 0 : text.hashCode();
  }

  public String toString() {
    return String.valueOf(text);
  }
}
