package app.issue;

/**
 * Gives the field that an action works on, made from the action's context.
 */
abstract class AbstractOperatorSupplier {
  protected abstract FilterOperator createOperator(ActionContext context);
}
