package app.issue;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Colors of the look and feel that the HTML views mix into their text.
 */
class Palette {
  private Palette() {
  }

  /**
   * The look and feel's color for highlighted text; the selection color where it names none.
   */
  static Color getHighlight() {
    Color color = UIManager.getColor("textHighlight");
    return color != null ? color : ComponentUtils.getSelectionBackground();
  }
}
