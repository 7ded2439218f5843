package app.issue;

/**
 * Comparison helpers for sort keys.
 */
public class CompareUtil {
  private CompareUtil() {
  }

  public static int compareValues(int a, int b) {
    return a < b ? -1 : (a == b ? 0 : 1);
  }
}
