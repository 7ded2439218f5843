package app.issue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

/**
 * Helpers for Swing components.
 */
public class Components {
  /**
   * Marks the component and everything inside it as needing layout, so that sizes are measured
   * again, as after rows were added.
   */
  public static void refresh(JComponent component) {
    invalidateTree(component);
  }

  private static void invalidateTree(Component component) {
    component.invalidate();
    if (component instanceof Container) {
      Container container = (Container) component;
      for (int i = 0; i < container.getComponentCount(); i++)
        invalidateTree(container.getComponent(i));
    }
  }
}
