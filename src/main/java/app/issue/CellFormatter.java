package app.issue;

/**
 * Formats a value of type T as the text of a table or list cell.
 */
public interface CellFormatter<T> {
  void render(CellState cell, CellText formatting, T value);
}
