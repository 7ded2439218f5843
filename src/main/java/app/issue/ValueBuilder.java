package app.issue;

/**
 * The key of an item of the local store, written value by value; build gives the stored item
 * that has the values, or null.
 */
public interface ValueBuilder extends ArtifactSink {
  ArtifactValue build();
}
