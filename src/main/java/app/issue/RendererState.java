package app.issue;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.border.Border;

/**
 * A cell being painted: what a cell writer sets goes to the renderer component, with the colors
 * the cell has for its selection state.
 */
public class RendererState {
  private final RendererComponent renderer;
  private final Color foreground;
  private final Color background;
  private int column = -1;

  public RendererState(RendererComponent renderer, Color foreground, Color background) {
    this.renderer = renderer;
    this.foreground = foreground;
    this.background = background;
    renderer.setText("");
    renderer.setIcon(null);
  }

  public RendererComponent getRenderer() {
    return renderer;
  }

  public Color getForeground() {
    return foreground;
  }

  public Color getBackground() {
    return background;
  }

  public void setText(String text) {
    renderer.setText(text);
  }

  public void setIcon(Icon icon) {
    renderer.setIcon(icon);
  }

  public void setToolTip(String toolTip) {
    renderer.setToolTipText(toolTip);
  }

  public void setBorder(Border border) {
    renderer.setBorder(border);
  }

  /**
   * A java.awt.Font style, such as Font.BOLD.
   */
  public void setStyle(int style) {
    Font font = renderer.getFont();
    if (font != null)
      renderer.setFont(font.deriveFont(style));
  }

  /**
   * The column whose cell this is, for writers that paint several columns alike.
   */
  public void setColumn(int column) {
    this.column = column;
  }

  public int getColumn() {
    return column;
  }
}
