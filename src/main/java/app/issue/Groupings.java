package app.issue;

/**
 * The groupings of list values that the forms use.
 */
public class Groupings {
  /**
   * Versions grouped as released and unreleased.
   */
  public static final ListGrouping BY_VERSION = new ListGrouping("version");
}
