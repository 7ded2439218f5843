package app.issue;

/**
 * Values that items created locally carry until the server gives them their own.
 */
public final class Defaults {
  /**
   * The project of an item made here, not downloaded: it belongs to no project of the server.
   */
  public static final String NEW_ISSUE = "new";

  private Defaults() {
  }
}
