package app.issue;

/**
 * The steps of an action that creates an item from the selected request: checks that it can run,
 * finds the request and its connection, and prepares the new item with its delegate.
 */
public interface CreationValidator {
  /**
   * Disables the action, or throws ActionException, when the selection does not allow creating.
   */
  void validate(PresentationContext context);

  /**
   * The request and its connection.
   */
  ComponentPair getPair(ActionContext context);

  /**
   * The new item's record paired with the delegate that saves it; null when it cannot be made.
   */
  ComponentPair prepare(ComponentPair pair, LinkSource settings);
}
