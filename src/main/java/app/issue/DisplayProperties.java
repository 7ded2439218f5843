package app.issue;

/**
 * How a field is shown and edited: by default, as text, or as a single chosen value.
 */
public final class DisplayProperties {
  public static final DisplayProperties DEFAULT = new DisplayProperties("default");
  public static final DisplayProperties TEXT = new DisplayProperties("text");
  public static final DisplayProperties SINGLE = new DisplayProperties("single");
  public static final DisplayProperties MULTIPLE = new DisplayProperties("multiple");

  private final String name;

  private DisplayProperties(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
