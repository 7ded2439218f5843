package app.issue;

/**
 * Tells whether an item of the local store is still to be written.
 */
public interface ArtifactMonitor {
  /**
   * True while the item has no stored version yet.
   */
  boolean isPending(Artifact item);
}
