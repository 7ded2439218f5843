package app.issue;

/**
 * The stored item that describes a field of issues.
 */
public interface FieldType extends FieldKey {
  String getName();
}
