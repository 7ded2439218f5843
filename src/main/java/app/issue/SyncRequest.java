package app.issue;

/**
 * A request to bring one issue's derived values up to date, such as its estimates after its work
 * log changed.
 */
public interface SyncRequest {
  /**
   * The issue item open for writing.
   */
  ArtifactSink getIssueItem();
}
