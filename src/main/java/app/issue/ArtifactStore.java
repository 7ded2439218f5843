package app.issue;

/**
 * The local store of artifacts by path: getOrCreate returns the artifact stored under the path,
 * creating it first and letting init set its values when there is none.
 */
public interface ArtifactStore {
  Artifact getOrCreate(String path, Consumer init);
}
