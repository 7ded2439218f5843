package app.issue;

import javax.swing.JComponent;

/**
 * A value kept on a Swing component, as one of its client properties, or named in a record of
 * values (EXTERNAL_KEY).
 */
public class ValueKey {
  /**
   * The server's id of a value, as its records hold it (see CommonFieldKeys.idKey).
   */
  public static final ValueKey EXTERNAL_KEY = create(CommonFieldKeys.idKey.getName());

  private final String name;

  private ValueKey(String name) {
    this.name = name;
  }

  public static ValueKey create(String name) {
    return new ValueKey(name);
  }

  public Object get(JComponent component) {
    return component.getClientProperty(this);
  }

  public void set(JComponent component, Object value) {
    component.putClientProperty(this, value);
  }

  public String toString() {
    return name;
  }
}
