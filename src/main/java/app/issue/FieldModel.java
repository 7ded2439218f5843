package app.issue;

/**
 * The value shown and edited in a field's component, taken from a source.
 */
public interface FieldModel {
  ValueSource getSource();
}
