package app.issue;

/**
 * The private metadata of a connection could not be read.
 */
public class MetadataException extends Exception {
  public MetadataException(String message) {
    super(message);
  }
}
