package app.issue;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Finds a value kept under a key on a component or on the nearest of its ancestors that has one.
 */
class ComponentLookup {
  private final JComponent component;

  ComponentLookup(JComponent component) {
    this.component = component;
  }

  /**
   * ActionException when no component up the hierarchy has a value under the key.
   */
  public Object find(ComponentKey key) {
    for (Component c = component; c != null; c = c.getParent()) {
      if (c instanceof JComponent) {
        Object value = key.get((JComponent) c);
        if (value != null)
          return value;
      }
    }
    throw new ActionException();
  }
}
