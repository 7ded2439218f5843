package app.issue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The saved settings of a connection as they were read: text values under keys. It is not
 * changed; a new configuration is a new store.
 */
public class ConfigStore {
  private final Map values;

  public ConfigStore(Map values) {
    this.values = Collections.unmodifiableMap(new LinkedHashMap(values));
  }

  public String getString(String key, String defaultValue) {
    Object value = values.get(key);
    return value == null ? defaultValue : value.toString();
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    String value = getString(key, null);
    return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
  }

  public Set getKeys() {
    return values.keySet();
  }
}
