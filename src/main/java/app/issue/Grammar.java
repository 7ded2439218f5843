package app.issue;

/**
 * Wording of messages.
 */
class Grammar {
  /**
   * The word as it goes with the count: "field" for one, "fields" for any other count.
   */
  public static String plural(String word, int count) {
    return count == 1 ? word : word + "s";
  }
}
