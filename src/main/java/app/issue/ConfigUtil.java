package app.issue;

import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

/**
 * Comparisons of connection configurations.
 */
public class ConfigUtil {
  /**
   * The keys whose values differ between the two stores, a key present in only one of them
   * included.
   */
  public static List diffKeys(ConfigStore before, ConfigStore after) {
    Set keys = Collections15.linkedHashSet(before.getKeys());
    keys.addAll(after.getKeys());
    List changed = Collections15.arrayList();
    for (Object key : keys) {
      String name = (String) key;
      if (!Util.equals(before.getString(name, null), after.getString(name, null)))
        changed.add(name);
    }
    return changed;
  }
}
