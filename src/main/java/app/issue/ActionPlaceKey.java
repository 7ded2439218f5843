package app.issue;

/**
 * Where an action is offered, kept in its presentation under ActionTextKey.PLACE.
 */
public final class ActionPlaceKey {
  /**
   * In the menus and toolbars that list the action.
   */
  public static final String DEFAULT = "default";

  private ActionPlaceKey() {
  }
}
