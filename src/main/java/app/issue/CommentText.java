package app.issue;

import org.almworks.util.Util;

/**
 * The text of a comment or work log entry as a field value.
 */
public class CommentText {
  private final String text;

  public CommentText(String text) {
    this.text = text;
  }

  /**
   * The text, or "" for no text.
   */
  public static String textOf(CommentText text) {
    return text == null ? "" : Util.NN(text.text);
  }

  public boolean equals(Object o) {
    return o instanceof CommentText && Util.equals(text, ((CommentText) o).text);
  }

  public int hashCode() {
    return text == null ? 0 : text.hashCode();
  }

  public String toString() {
    return Util.NN(text);
  }
}
