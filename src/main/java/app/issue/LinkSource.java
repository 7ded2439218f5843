package app.issue;

import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * A node of settings: string values by key, and named subsets below it, each a node of its own
 * that is made on first use. Numbers and flags are kept as their text.
 */
public class LinkSource {
  /**
   * A node for parts that are not given one of their own.
   */
  public static final LinkSource DEFAULT = new LinkSource();

  /**
   * The key of a part that is given no setting of its own (the comment visibility lists): nothing
   * is kept under it, so each such part starts from its default.
   */
  private static final String NO_SETTING = "noSetting";

  private final Map myValues = Collections15.hashMap();
  private final Map mySubsets = Collections15.hashMap();

  public synchronized LinkSource getSubset(String name) {
    LinkSource subset = (LinkSource) mySubsets.get(name);
    if (subset == null) {
      subset = new LinkSource();
      mySubsets.put(name, subset);
    }
    return subset;
  }

  /**
   * The keys that have a value, in no particular order.
   */
  public synchronized Set getKeys() {
    return Collections15.hashSet(myValues.keySet());
  }

  /**
   * The names of the subsets below this node, in no particular order.
   */
  public synchronized Set getSubsetNames() {
    return Collections15.hashSet(mySubsets.keySet());
  }

  public synchronized String getString(String key, String defaultValue) {
    String value = (String) myValues.get(key);
    return value == null ? defaultValue : value;
  }

  /**
   * Whether the key has a value.
   */
  public synchronized boolean isSet(String key) {
    return myValues.containsKey(key);
  }

  public void clear(String key) {
    setString(key, null);
  }

  public synchronized void setString(String key, String value) {
    if (value == null || NO_SETTING.equals(key))
      myValues.remove(key);
    else
      myValues.put(key, value);
  }

  /**
   * A value that is not a number gives the default.
   */
  public int getInt(String key, int defaultValue) {
    String value = getString(key, null);
    if (value == null)
      return defaultValue;
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public void setInt(String key, int value) {
    setString(key, String.valueOf(value));
  }

  public boolean getFlag(String key, boolean defaultValue) {
    String value = getString(key, null);
    return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
  }

  public void setFlag(String key, boolean value) {
    setString(key, String.valueOf(value));
  }
}
