package app.issue;

import javax.swing.JComponent;

/**
 * A named key for a value kept on a Swing component as a client property. Each key object is its
 * own property key, so two keys with the same name do not share values.
 */
public class ComponentKey {
  private final String name;

  public ComponentKey(String name) {
    this.name = name;
  }

  public static ComponentKey create(String name) {
    return new ComponentKey(name);
  }

  public static ComponentKey forClass(Class klass) {
    return new ComponentKey(klass.getName());
  }

  public void put(JComponent component, Object value) {
    component.putClientProperty(this, value);
  }

  public Object get(JComponent component) {
    return component == null ? null : component.getClientProperty(this);
  }

  public String toString() {
    return name;
  }
}
