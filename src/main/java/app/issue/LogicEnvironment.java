package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The named values that the properties of query expressions resolve to.
 */
public class LogicEnvironment {
  private final Map properties;

  public LogicEnvironment(Map properties) {
    this.properties = Collections15.hashMap(properties);
  }

  /**
   * Null when no value has the name.
   */
  public Object getProperty(String name) {
    return properties.get(name);
  }
}
