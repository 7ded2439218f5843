package app.issue;

/**
 * Paints a value of type T into a table cell.
 */
public interface CellValueWriter<T> {
  void write(CellContext cell, RendererState state, T value);
}
