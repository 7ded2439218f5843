package app.issue;

/**
 * What a cell renderer draws into: the cell's text, appended piece by piece, and its font style.
 */
public class CellCanvas {
  private final StringBuilder text = new StringBuilder();
  private int fontStyle;

  public void appendText(String text) {
    this.text.append(text);
  }

  /**
   * A java.awt.Font style, such as Font.BOLD.
   */
  public void setFontStyle(int fontStyle) {
    this.fontStyle = fontStyle;
  }

  public String getText() {
    return text.toString();
  }

  public int getFontStyle() {
    return fontStyle;
  }
}
