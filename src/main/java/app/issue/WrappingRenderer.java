package app.issue;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * Shows a value's text wrapped at word ends.
 */
class WrappingRenderer {
  static final int DEFAULT_COLUMNS = 40;

  /**
   * The text is as wide as the given number of columns.
   */
  public static EditorRenderer create(final int columns) {
    return new EditorRenderer() {
      public JComponent getComponent(Object value) {
        JTextArea area = new JTextArea(value == null ? "" : String.valueOf(value));
        area.setColumns(columns);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setEditable(false);
        area.setOpaque(false);
        return area;
      }
    };
  }
}
