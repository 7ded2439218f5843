package app.issue;

/**
 * Texts of labels that name a count of things.
 */
public class Labels {
  /**
   * The noun as it stands beside the count: "Conflict" for one, "Conflicts" for any other count.
   */
  public static String format(String noun, int count) {
    return count == 1 ? noun : noun + "s";
  }
}
