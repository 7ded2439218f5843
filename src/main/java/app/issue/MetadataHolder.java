package app.issue;

/**
 * The private metadata that the server keeps for a connection: the text is read only when it is
 * available.
 */
public interface MetadataHolder {
  boolean isAvailable();

  String getText() throws MetadataException;
}
