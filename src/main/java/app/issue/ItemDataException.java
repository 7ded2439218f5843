package app.issue;

/**
 * Stored item values that cannot be used as they are, such as a record without its id.
 */
public class ItemDataException extends RuntimeException {
  private final ArtifactValue values;

  public ItemDataException(String message, ArtifactValue values) {
    super(message + ": " + values);
    this.values = values;
  }

  public ArtifactValue getValues() {
    return values;
  }
}
