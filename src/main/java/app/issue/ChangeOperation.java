package app.issue;

/**
 * What a store session did to the items it changed.
 */
public final class ChangeOperation {
  /**
   * The session committed its writes to the store.
   */
  public static final ChangeOperation COMMIT = new ChangeOperation("commit");

  private final String name;

  private ChangeOperation(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
