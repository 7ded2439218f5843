package app.issue;

/**
 * The label text shown beside a field.
 */
public final class FieldLabel {
  private final String text;

  public FieldLabel(String text) {
    this.text = text;
  }

  public static FieldLabel of(String text) {
    return new FieldLabel(text);
  }

  public String toString() {
    return text;
  }
}
