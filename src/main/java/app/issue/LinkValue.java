package app.issue;

import org.almworks.util.Util;

/**
 * The text value of a link field, read as the text values of other fields are. EMPTY stands for an
 * unset link.
 */
public class LinkValue extends TextValue {
  public static final LinkValue EMPTY = new LinkValue("");

  public LinkValue(String text) {
    super(Util.NN(text));
  }
}
