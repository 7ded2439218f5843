package app.issue;

/**
 * Where a subscription hands on its items. DIRECT hands them on in the thread of the commit.
 */
public final class Gate {
  public static final Gate DIRECT = new Gate("direct");

  private final String name;

  private Gate(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
