package app.issue;

import java.util.regex.Pattern;

/**
 * Text conditions made from the words of a search.
 */
class TextMatchers {
  private TextMatchers() {
  }

  /**
   * A pattern that finds text holding any of the words, or all of them when allWords is set. Case
   * is ignored and the words are taken literally.
   */
  public static Pattern parse(String words, boolean allWords) {
    String[] parts = words.trim().split("\\s+");
    StringBuffer regex = new StringBuffer();
    for (int i = 0; i < parts.length; i++) {
      String word = Pattern.quote(parts[i]);
      if (allWords)
        regex.append("(?=.*").append(word).append(")");
      else
        regex.append(i > 0 ? "|" : "").append(word);
    }
    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  }
}
