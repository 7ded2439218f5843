package app.issue;

/**
 * Stored item values that cannot be used as they are, such as a record without its id.
 */
public class ItemDataException extends RuntimeException {
  public ItemDataException(String message, ArtifactValue values) {
    super(message + ": " + values);
  }
}
