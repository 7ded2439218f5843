package app.issue;

import org.almworks.util.TypedKey;

/**
 * Applies the actions of checked flags.
 */
public class FlagActions {
  /**
   * The action of the checked flag, as the session of the query keeps it.
   */
  public static final TypedKey KEY = TypedKey.create("flagAction");

  public static void apply(SessionContext context, FlagAction action) {
    context.putValue(KEY, action);
  }
}
