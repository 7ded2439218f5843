package app.issue;

/**
 * Single-method callback given an ActionCall. It returns no value.
 */
public interface EventHandler {
  void handle(ActionCall ac);
}
