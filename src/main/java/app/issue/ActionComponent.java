package app.issue;

/**
 * The button of one action in a panel header; it is the toolbar's action button.
 */
public class ActionComponent extends ActionButton {
  public ActionComponent(IssueAction action) {
    super(action);
  }
}
