package app.issue;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The settings of a connection as a configuration that is only read: text values under keys.
 * Made from a map it is a fixed copy; made from a settings node it shows the node as it is now.
 */
public class ConfigStore {
  private final LinkSource values;

  public ConfigStore(Map values) {
    this(new LinkSource());
    for (Iterator ii = values.entrySet().iterator(); ii.hasNext();) {
      Map.Entry e = (Map.Entry) ii.next();
      this.values.setString(String.valueOf(e.getKey()), e.getValue() == null ? null : e.getValue().toString());
    }
  }

  public ConfigStore(LinkSource values) {
    this.values = values;
  }

  /**
   * The name that the user gave the connection; null when none was given.
   */
  public String getName() {
    return getString("providerName", null);
  }

  public String getString(String key, String defaultValue) {
    return values.getString(key, defaultValue);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return values.getFlag(key, defaultValue);
  }

  /**
   * The settings node that this configuration reads.
   */
  public LinkSource getNode() {
    return values;
  }

  public Set getKeys() {
    return values.getKeys();
  }
}
