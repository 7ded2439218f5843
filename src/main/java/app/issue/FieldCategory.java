package app.issue;

/**
 * The group that a set of fields is shown under.
 */
final class FieldCategory {
  public static final FieldCategory CUSTOM = new FieldCategory("custom");

  private final String name;

  private FieldCategory(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
