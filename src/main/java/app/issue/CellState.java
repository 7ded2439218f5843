package app.issue;

import java.awt.Color;

/**
 * The state of a table or list cell being rendered: whether it is selected, whether the list is
 * being filtered, and its colors.
 */
public class CellState {
  /**
   * An unselected cell, not filtered, with the default colors.
   */
  public static final CellState EMPTY = new CellState(false, false, Color.BLACK, Color.WHITE);

  private final boolean selected;
  private final boolean filtering;
  private final Color foreground;
  private final Color background;

  public CellState(boolean selected, boolean filtering, Color foreground, Color background) {
    this.selected = selected;
    this.filtering = filtering;
    this.foreground = foreground;
    this.background = background;
  }

  public boolean isSelected() {
    return selected;
  }

  public boolean isFiltering() {
    return filtering;
  }

  public Color getForeground() {
    return foreground;
  }

  public Color getBackground() {
    return background;
  }
}
