package app.issue;

import java.awt.Color;

/**
 * A piece of cell text, built by appending, with its color; a null color keeps the cell's own.
 */
public class TextBuilder {
  private final StringBuilder text = new StringBuilder();
  private Color color;

  public void append(String s) {
    text.append(s);
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public String getText() {
    return text.toString();
  }

  public Color getColor() {
    return color;
  }
}
