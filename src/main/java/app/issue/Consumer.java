package app.issue;

/**
 * Fills in the values of an item that is being created or updated.
 */
public interface Consumer {
  void accept(ArtifactSink sink);
}
