package app.issue;

import java.awt.Component;

import javax.swing.AbstractButton;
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
}
