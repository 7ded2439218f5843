package app.issue;

/**
 * The width of a column: a number of characters, or as wide as a sample text.
 */
public final class ColumnWidths {
  private final int chars;
  private final String sample;

  private ColumnWidths(int chars, String sample) {
    this.chars = chars;
    this.sample = sample;
  }

  public static ColumnWidths chars(int chars) {
    return new ColumnWidths(chars, null);
  }

  /**
   * The width of most columns.
   */
  public static ColumnWidths standard() {
    return chars(15);
  }

  /**
   * The width of columns of short values, such as numbers.
   */
  public static ColumnWidths narrow() {
    return chars(6);
  }

  public static ColumnWidths sample(String sample) {
    return new ColumnWidths(sample.length(), sample);
  }

  public String toString() {
    return sample != null ? "'" + sample + "'" : chars + " chars";
  }
}
