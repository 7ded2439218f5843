package app.issue;

/**
 * English word forms.
 */
public class Words {
  /**
   * The word as it goes with the count: "server" for 1, "servers" otherwise.
   */
  public static String plural(String word, int count) {
    return count == 1 ? word : word + "s";
  }
}
