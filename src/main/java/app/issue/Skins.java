package app.issue;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * The look of the program's panels, read from the look-and-feel defaults.
 */
public class Skins {
  /**
   * Whether panels are laid out tight, without decorating wrappers.
   */
  public static boolean isCompact() {
    return UIManager.getBoolean("Skins.compact");
  }

  /**
   * Gives a header panel the toolbar background.
   */
  public static void apply(JComponent header) {
    Color background = UIManager.getColor("ToolBar.background");
    if (background != null)
      header.setBackground(background);
  }
}
