package app.issue;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Background colours of text editors, taken from the look and feel.
 */
public class EditorColors {
  private EditorColors() {
  }

  public static Color getEditableBackground() {
    Color color = UIManager.getColor("TextPane.background");
    return color != null ? color : Color.WHITE;
  }

  public static Color getReadOnlyBackground() {
    Color color = UIManager.getColor("Panel.background");
    return color != null ? color : Color.LIGHT_GRAY;
  }
}
