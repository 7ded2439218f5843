package app.issue;

/**
 * Describes one field: its key, the name it is linked by, its config key and binding, and what it
 * adds to a new issue.
 */
public interface FieldSpec {
  String getKey();

  String getLinkName();

  FieldType getFieldConfig();

  FieldBinding getBinding();

  void applyTo(SyncState model, ArtifactSink descriptor, IssueSession pool);
}
