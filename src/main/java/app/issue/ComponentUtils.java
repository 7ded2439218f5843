package app.issue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Small helpers for Swing components.
 */
public class ComponentUtils {
  /**
   * A text area that shows a message: not editable, wrapped at words, on the panel's background.
   */
  public static void setupReadOnlyArea(JTextArea area) {
    area.setEditable(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setBackground(UIManager.getColor("Panel.background"));
  }

  /**
   * The components are enabled while the button is selected, or while it is not when inverse is
   * set.
   */
  public static void bindEnabled(final AbstractButton button, final boolean inverse, final Component[] components) {
    Runnable update = () -> {
      boolean enabled = button.isSelected() != inverse;
      for (int i = 0; i < components.length; i++)
        components[i].setEnabled(enabled);
    };
    button.addItemListener(e -> update.run());
    update.run();
  }

  /**
   * The size of the given number of columns and rows of text in the component's font.
   */
  public static Dimension getPreferredSize(JComponent component, int columns, int rows) {
    FontMetrics metrics = component.getFontMetrics(component.getFont());
    Insets insets = component.getInsets();
    return new Dimension(columns * metrics.charWidth('m') + insets.left + insets.right,
      rows * metrics.getHeight() + insets.top + insets.bottom);
  }

  public static void removeBorder(JComponent component) {
    component.setBorder(null);
  }
}
