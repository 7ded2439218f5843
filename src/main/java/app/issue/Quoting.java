package app.issue;

/**
 * Quoting of text in a reply.
 */
public class Quoting {
  private Quoting() {
  }

  /**
   * The text with the prefix put before each of its lines, followed by an empty line to write
   * the reply on: "a\nb" with "> " gives "> a\n> b\n\n". Null or empty text gives "".
   */
  public static String quote(String text, String prefix) {
    if (text == null || text.length() == 0)
      return "";
    StringBuilder result = new StringBuilder();
    String[] lines = text.split("\r\n|\r|\n", -1);
    for (int i = 0; i < lines.length; i++)
      result.append(prefix).append(lines[i]).append('\n');
    return result.append('\n').toString();
  }
}
