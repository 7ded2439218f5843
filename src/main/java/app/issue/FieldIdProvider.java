package app.issue;

/**
 * Gives the server's field id for a field.
 */
public interface FieldIdProvider {
  String getFieldId(Artifact field);
}
