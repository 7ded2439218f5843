package app.issue;

/**
 * Describes one field: its key, the name it is linked by, its config key and binding, and what it
 * adds to a new issue.
 */
public interface FieldSpec extends FieldChange {
  String getKey();

  String getLinkName();

  FieldType getFieldConfig();

  FieldBinding getBinding();

  /**
   * The class of the field's values.
   */
  Class getType();

  void applyTo(SyncState model, ArtifactSink descriptor, IssueSession pool);
}
