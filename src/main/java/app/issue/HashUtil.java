package app.issue;

/**
 * Hash code helpers.
 */
public class HashUtil {
  private HashUtil() {
  }

  /**
   * The object's hash code, 0 for null.
   */
  public static int hashOf(Object o) {
    return o == null ? 0 : o.hashCode();
  }
}
