package app.issue;

/**
 * Single-method callback given a links tree node. It returns no value.
 */
public interface EventHandler {
  void handle(LinkTreeNode ac);
}
