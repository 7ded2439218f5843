package app.issue;

/**
 * Pairs a locally created item with the version of it that came back from the server, so the two
 * are merged into one item instead of standing twice.
 */
public abstract class RecordMatcher {
  /**
   * True when the remote version stands for the local item.
   */
  public abstract boolean matches(ArtifactValue local, ArtifactValue remote);
}
