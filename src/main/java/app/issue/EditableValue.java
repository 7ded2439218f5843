package app.issue;

/**
 * A value being edited: read it, set it, and bring its editor up to date.
 */
public interface EditableValue {
  Object getValue();

  void setValue(Object value);

  View getEditor();
}
