package app.issue;

import javax.swing.JComponent;

/**
 * A named value kept on a Swing component, among its client properties.
 */
public final class ComponentProperty {
  private final String name;

  private ComponentProperty(String name) {
    this.name = name;
  }

  public static ComponentProperty create(String name) {
    return new ComponentProperty(name);
  }

  public void put(JComponent component, Object value) {
    component.putClientProperty(this, value);
  }

  public Object get(JComponent component) {
    return component.getClientProperty(this);
  }

  public String toString() {
    return name;
  }
}
