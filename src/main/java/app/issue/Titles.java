package app.issue;

/**
 * Window titles.
 */
public class Titles {
  /**
   * The text with each word begun in upper case.
   */
  public static String title(String text) {
    StringBuffer result = new StringBuffer(text.length());
    boolean wordStart = true;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      result.append(wordStart ? Character.toUpperCase(c) : c);
      wordStart = Character.isWhitespace(c);
    }
    return result.toString();
  }
}
