package app.issue;

import javax.swing.JComponent;

/**
 * Draws a value in a cell.
 */
public interface EditorRenderer {
  JComponent getComponent(Object value);
}
