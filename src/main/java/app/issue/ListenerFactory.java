package app.issue;

/**
 * Makes listeners of a links tree.
 */
class ListenerFactory {
  /**
   * A listener that takes no action on a changed node.
   */
  static EventHandler create() {
    return new EventHandler() {
      public void handle(LinkTreeNode node) {
      }
    };
  }
}
