package app.issue;

/**
 * A grouping key shown by its text.
 */
public class StringKey {
  private final String text;

  public StringKey(String text) {
    this.text = text;
  }

  public String toString() {
    return text;
  }
}
