/*
 * Copies each key and its text value from a stored configuration into a new, separate settings
 * node.
 */
package app.issue;

/**
 * Editable copies of saved connection settings.
 */
public class ConfigCopies {
  public static LinkSource copy(ConfigStore config) {
    LinkSource copy = new LinkSource();
    // Every key must be a String, or the cast throws ClassCastException.
    for (Object key : config.getKeys())
      copy.setString((String) key, config.getString((String) key, null));
    return copy;
  }
}
