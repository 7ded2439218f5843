package app.issue;

import java.util.Iterator;

/**
 * Checks that the connections an action works on allow it; a refusal ends the action's update
 * with ActionException.
 */
public class ActionGuards {
  private ActionGuards() {
  }

  /**
   * Each connection of the selected issues must allow the rule.
   */
  public static void checkRule(ActionContext context, ActionRule rule) {
    for (Iterator it = context.getSourceCollection(Issue.DATA_ROLE).iterator(); it.hasNext();)
      checkRules(context, ((Issue) it.next()).getConnection(), new ActionRule[] {rule});
  }

  public static void require(ActionContext context, ActionRule rule) {
    checkRule(context, rule);
  }

  /**
   * The connection must allow every rule; a connection that keeps no rules allows them all.
   */
  public static void checkRules(ActionContext context, Connection connection, ActionRule[] rules) {
    if (!(connection instanceof AbstractProvider))
      return;
    for (int i = 0; i < rules.length; i++)
      ActionException.check(((AbstractProvider) connection).isAllowed(rules[i]));
  }
}
