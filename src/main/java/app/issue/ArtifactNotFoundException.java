package app.issue;

/**
 * The store has no item with the requested id.
 */
public class ArtifactNotFoundException extends RuntimeException {
  public ArtifactNotFoundException(long id) {
    super("no item " + id);
  }
}
