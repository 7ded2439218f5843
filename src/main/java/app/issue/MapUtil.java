package app.issue;

import java.util.Iterator;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Helpers for maps.
 */
public class MapUtil {
  /**
   * Each key of the first map with the value that the second map holds for its value there; keys
   * whose value the second map lacks are left out.
   */
  public static Map join(Map first, Map second) {
    Map result = Collections15.hashMap();
    for (Iterator it = first.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      if (second.containsKey(e.getValue()))
        result.put(e.getKey(), second.get(e.getValue()));
    }
    return result;
  }
}
