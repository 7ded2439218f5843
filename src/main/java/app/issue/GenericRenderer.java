package app.issue;

import java.awt.Rectangle;

/**
 * The cell of a field in a table: how it shows the value of a row in each mode.
 */
public interface GenericRenderer {
  /**
   * The renderer of the cell in the given mode, with the alignments of its text, for the row in
   * the params and the cell's bounds.
   */
  EditorRenderer createRenderer(int mode, int horizontalAlignment, int verticalAlignment, EditorParams params,
    Rectangle bounds);
}
