package app.issue;

import javax.swing.Action;

/**
 * The keys of an action's presentation. Those that Swing actions know have the same value as
 * there, so a presentation can be put into a Swing action as it is.
 */
public final class ActionTextKey {
  public static final String NAME = Action.NAME;
  public static final String SHORT_DESCRIPTION = Action.SHORT_DESCRIPTION;
  public static final String TOOLTIP = Action.SHORT_DESCRIPTION;
  public static final String DESCRIPTION = Action.LONG_DESCRIPTION;
  public static final String ICON = Action.SMALL_ICON;
  public static final String SMALL_ICON = Action.SMALL_ICON;
  public static final String SHORTCUT = Action.ACCELERATOR_KEY;
  public static final String SELECTED = Action.SELECTED_KEY;
  public static final String SIZE_ICON = "iconSize";
  public static final String TEXT = "text";
  public static final String PLACE = "place";
  public static final String VALIDATION = "validation";

  private ActionTextKey() {
  }
}
