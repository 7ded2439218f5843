package app.issue;

/**
 * A value that draws itself as text into a cell of a list or table.
 */
public interface Renderable {
  void render(TextCanvas canvas, CellState state);
}
