package app.issue;

/**
 * How a list editor of people is laid out: the width of its text in columns, and the separator
 * between the names.
 */
public class EditorConfig {
  private final int columns;
  private final String separator;

  public EditorConfig(int columns, String separator) {
    this.columns = columns;
    this.separator = separator;
  }

  public int getColumns() {
    return columns;
  }

  public String getSeparator() {
    return separator;
  }
}
