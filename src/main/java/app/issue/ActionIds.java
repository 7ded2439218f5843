package app.issue;

/**
 * The id that an action's presentation names it by, such as the id it is registered under.
 */
public final class ActionIds {
  public static final String ID = "actionId";

  private ActionIds() {
  }

  public static void setId(PresentationContext context, String id) {
    context.putPresentationProperty(ID, id);
  }
}
