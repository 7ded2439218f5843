package app.issue;

import java.awt.Color;

/**
 * The look of a value's text in a cell: its color, null for the cell's own, and whether it is
 * underlined as a link is.
 */
public class CellStyle {
  public static final CellStyle DEFAULT = new CellStyle(null, false);
  public static final CellStyle HYPERLINK = new CellStyle(Color.BLUE, true);

  private final Color color;
  private final boolean underlined;

  public CellStyle(Color color, boolean underlined) {
    this.color = color;
    this.underlined = underlined;
  }

  public Color getColor() {
    return color;
  }

  public boolean isUnderlined() {
    return underlined;
  }
}
