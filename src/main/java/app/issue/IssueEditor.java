package app.issue;

/**
 * Writes the values of one item in a session of the local store.
 */
public interface IssueEditor extends ArtifactSink {
  /**
   * The item that is edited.
   */
  Artifact getArtifact();

  /**
   * The item's values as they stand in the edit.
   */
  FieldValue getValues();
}
