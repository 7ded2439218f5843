package app.issue;

/**
 * A value that an editor shows and sets; after a change its editor is brought up to date.
 */
interface EditableValue {
  Object getValue();

  void setValue(Object value);

  View getEditor();

  /**
   * The editor that shows the value.
   */
  interface View {
    void update();
  }
}
