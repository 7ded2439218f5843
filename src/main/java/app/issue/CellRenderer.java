package app.issue;

/**
 * Draws a value of type T into a table or list cell.
 */
public interface CellRenderer<T> {
  /**
   * Shows the value as its text; a null value leaves the cell empty.
   */
  CellRenderer DEFAULT = new CellRenderer() {
    public void render(CellState state, CellCanvas canvas, Object value) {
      if (value != null)
        canvas.appendText(String.valueOf(value));
    }
  };

  void render(CellState state, CellCanvas canvas, T value);
}
