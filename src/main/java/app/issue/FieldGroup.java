package app.issue;

/**
 * The group of the issue viewer that a field is shown in.
 */
public final class FieldGroup {
  /**
   * The issue's own fields.
   */
  public static final FieldGroup DEFAULT = new FieldGroup("default");

  private final String name;

  private FieldGroup(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
