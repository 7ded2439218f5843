package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * Values that items created locally carry until the server gives them their own.
 */
public final class Defaults {
  /**
   * The project of an item made here, not downloaded: it belongs to no project of the server.
   */
  public static final String NEW_ISSUE = "new";

  /**
   * Marks a field that items made here take no default value for.
   */
  public static final String NONE = "none";

  /**
   * The items that stand for keys, such as the "none" item under IssueAttributes.NONE.
   */
  private static final Map ITEMS = Collections15.hashMap();

  private Defaults() {
  }

  /**
   * The item that stands for the key, or null when none was put.
   */
  public static synchronized Artifact get(TypedKey key) {
    return (Artifact) ITEMS.get(key);
  }

  public static synchronized void put(TypedKey key, Artifact item) {
    ITEMS.put(key, item);
  }
}
