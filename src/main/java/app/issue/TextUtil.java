package app.issue;

/**
 * Text forms of names for titles shown to the user.
 */
public class TextUtil {
  /**
   * The first letter in upper case: "upload" gives "Upload". Null stays null.
   */
  public static String capitalize(String s) {
    if (s == null || s.length() == 0)
      return s;
    return Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  /**
   * A field name as a title: underscores become spaces and each word is capitalized, so
   * "fix_versions" gives "Fix Versions".
   */
  public static String displayForm(String name) {
    if (name == null)
      return null;
    String[] words = name.replace('_', ' ').trim().split("\\s+");
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < words.length; i++) {
      if (i > 0)
        b.append(' ');
      b.append(capitalize(words[i]));
    }
    return b.toString();
  }
}
