package app.issue;

import java.awt.Color;
import java.awt.Font;

/**
 * How a value is shown: its font style (such as Font.BOLD) and color; a null color is the
 * component's own.
 */
public class RenderStyle {
  public static final RenderStyle DEFAULT = new RenderStyle(Font.PLAIN, null);

  private final int fontStyle;
  private final Color color;

  public RenderStyle(int fontStyle, Color color) {
    this.fontStyle = fontStyle;
    this.color = color;
  }

  public int getFontStyle() {
    return fontStyle;
  }

  public Color getColor() {
    return color;
  }

  /**
   * The same style in the gray of disabled text.
   */
  public RenderStyle getDisabledStyle() {
    return new RenderStyle(fontStyle, Color.GRAY);
  }
}
