package app.issue;

/**
 * The form in which a value writer writes a value.
 */
public final class OutputFormat {
  public static final OutputFormat DEFAULT = new OutputFormat("default");
  /** An issue key, written as it is. */
  public static final OutputFormat KEY = new OutputFormat("key");

  private final String name;

  private OutputFormat(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
