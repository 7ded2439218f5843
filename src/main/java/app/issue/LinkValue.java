package app.issue;

import org.almworks.util.Util;

/**
 * The text value of a link field. EMPTY stands for an unset link.
 */
public class LinkValue {
  public static final LinkValue EMPTY = new LinkValue("");

  private final String text;

  public LinkValue(String text) {
    this.text = Util.NN(text);
  }

  public String getText() {
    return text;
  }

  public boolean equals(Object o) {
    return o instanceof LinkValue && text.equals(((LinkValue) o).text);
  }

  public int hashCode() {
    return text.hashCode();
  }

  public String toString() {
    return text;
  }
}
