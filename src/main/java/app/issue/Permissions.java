package app.issue;

/**
 * What the running program is allowed to do.
 */
public class Permissions {
  private final AccessMode mode;

  public Permissions(AccessMode mode) {
    this.mode = mode;
  }

  public AccessMode getMode() {
    return mode;
  }
}
