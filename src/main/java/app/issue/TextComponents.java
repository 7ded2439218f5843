package app.issue;

import javax.swing.text.JTextComponent;

/**
 * Helpers for text components.
 */
class TextComponents {
  /**
   * Puts the caret at the start, so the beginning of a long text shows.
   */
  public static void resetCaret(JTextComponent component) {
    component.setCaretPosition(0);
  }
}
