package app.issue;

/**
 * Gives a value when asked, read afresh on each call.
 */
public interface ValueProvider {
  Object getValue();
}
