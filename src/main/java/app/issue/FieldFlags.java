package app.issue;

/**
 * How the issue viewer treats a field: STANDARD for the fields that every issue has, DEFAULT for
 * the others.
 */
public final class FieldFlags {
  public static final FieldFlags DEFAULT = new FieldFlags("default");
  public static final FieldFlags STANDARD = new FieldFlags("standard");

  private final String name;

  private FieldFlags(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
