package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * The text of a cell: a main text and pieces appended after it, each with its own color.
 */
public class CellText {
  private String text = "";
  private final List<TextBuilder> pieces = Collections15.arrayList();

  public void setText(String text) {
    this.text = text == null ? "" : text;
  }

  /**
   * A new piece after the text and the pieces before it.
   */
  public TextBuilder getAppender() {
    TextBuilder builder = new TextBuilder();
    pieces.add(builder);
    return builder;
  }

  public String getText() {
    StringBuilder b = new StringBuilder(text);
    for (TextBuilder piece : pieces)
      b.append(piece.getText());
    return b.toString();
  }
}
