package app.issue;

/**
 * The program's settings as a tree over a settings node: sections below it, values in each
 * section. Whole numbers are read back as Integer, true and false as Boolean, any other text as it
 * is.
 */
public class SettingsTree {
  private final LinkSource node;

  public SettingsTree(LinkSource node) {
    this.node = node;
  }

  public SettingsTree getSubtree(String name) {
    return new SettingsTree(node.getSubset(name));
  }

  /**
   * The value under the key in the section below this node, or null when it is not set.
   */
  public Object get(String section, String key) throws SettingsException {
    String text = node.getSubset(section).getString(key, null);
    if (text == null)
      return null;
    text = text.trim();
    if (text.matches("[-+]?\\d+")) {
      try {
        return Integer.valueOf(text);
      } catch (NumberFormatException e) {
        throw new SettingsException(section + "/" + key + " is out of range: " + text);
      }
    }
    if ("true".equals(text) || "false".equals(text))
      return Boolean.valueOf(text);
    return text;
  }
}
