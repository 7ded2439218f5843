package app.issue;

import java.awt.Color;

/**
 * A run of text of a TextCanvas with its color; null is the cell's own color.
 */
public class TextSegment {
  private final StringBuilder text = new StringBuilder();
  private Color foreground;

  public void appendText(String text) {
    this.text.append(text);
  }

  public void setForeground(Color foreground) {
    this.foreground = foreground;
  }

  public Color getForeground() {
    return foreground;
  }

  public String getText() {
    return text.toString();
  }
}
