package app.issue;

/**
 * The place of a cell being painted or asked for a tooltip: its row and its column.
 */
public class CellContext {
  private final int position;
  private final int column;

  public CellContext(int position, int column) {
    this.position = position;
    this.column = column;
  }

  /**
   * The row of the cell.
   */
  public int getPosition() {
    return position;
  }

  public int getColumn() {
    return column;
  }
}
