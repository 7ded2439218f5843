package app.issue;

/**
 * Thrown when an item cannot be loaded from the server.
 */
public class LoadFailure extends RuntimeException {
  public LoadFailure(String message) {
    super(message);
  }
}
