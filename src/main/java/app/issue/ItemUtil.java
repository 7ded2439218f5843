package app.issue;

/**
 * Helpers for items of the local store.
 */
public class ItemUtil {
  private ItemUtil() {
  }

  /**
   * Whether both stand for the same item, by id; two nulls are the same, a null and an item are
   * not.
   */
  public static boolean sameItem(Artifact a, Artifact b) {
    if (a == null || b == null)
      return a == b;
    return a.getId() == b.getId();
  }

  /**
   * A short text naming the item for logs: "#" and its id, or "null".
   */
  public static String describe(Artifact item) {
    return item == null ? "null" : "#" + item.getId();
  }
}
