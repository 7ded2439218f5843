package app.issue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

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

  /**
   * Keeps the component at its preferred height when its container stretches it.
   */
  public static void normalize(JComponent component) {
    component.setMaximumSize(new Dimension(Integer.MAX_VALUE, component.getPreferredSize().height));
  }

  /**
   * Gives the form's labels the default alignment, at the top of their cells, except the labels
   * whose client property "UIUtil.setDefaultLabelAlignment" is false.
   */
  public static void finish(JComponent form) {
    for (int i = 0; i < form.getComponentCount(); i++) {
      Component child = form.getComponent(i);
      if (child instanceof JLabel && !Boolean.FALSE.equals(((JLabel) child).getClientProperty("UIUtil.setDefaultLabelAlignment")))
        ((JLabel) child).setVerticalAlignment(SwingConstants.TOP);
      else if (child instanceof JComponent)
        finish((JComponent) child);
    }
  }

  /**
   * Whether views inset their content a little, as the native look and feel does.
   */
  public static boolean isPadded() {
    return isNativeLaf();
  }

  public static boolean isNativeLaf() {
    return UIManager.getLookAndFeel().isNativeLookAndFeel();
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
