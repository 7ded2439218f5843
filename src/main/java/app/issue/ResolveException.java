package app.issue;

/**
 * A value could not be resolved to an item of the local store, for example a name that no item
 * has.
 */
public class ResolveException extends RuntimeException {
  public ResolveException(String message) {
    super(message);
  }
}
