package app.issue;

/**
 * Takes what a field column's cell shows: the loader of its values with the key they are shown
 * under, or a state and value without a loader.
 */
public interface CellSink {
  /**
   * ValueLoaders.NONE with a null key leaves the cell without values.
   */
  void setResult(ValueLoader loader, Object key);

  /**
   * CellState.EMPTY with a null value empties the cell.
   */
  void setValue(CellState state, Object value);
}
