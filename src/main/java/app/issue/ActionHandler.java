package app.issue;

/**
 * Is handed a pair of values to act on, such as an item and the session that changes it.
 */
public interface ActionHandler<A, B> {
  void handle(A first, B second);
}
