package app.issue;

/**
 * An item of the local store that cannot be used: removed, or missing data it must have.
 */
public class InvalidItemException extends RuntimeException {
  public InvalidItemException(String message, ArtifactValue item) {
    super(message + ": " + item);
  }
}
