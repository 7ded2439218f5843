package app.issue;

public class ActionTarget {
  /**
   * Does nothing unless a subclass overrides it.
   */
  public void perform(ActionEngine engine) {}

  /**
   * Adds no attributes unless a subclass overrides it.
   */
  public void collect(AttributeCollector target) {}
}
