package app.issue;

import javax.swing.text.JTextComponent;

/**
 * Helpers for text components.
 */
class TextComponents {
  /**
   * Puts the caret at the start, so the beginning of a long text shows; not while the user types
   * in the component.
   */
  public static void resetCaret(JTextComponent component) {
    if (!component.isFocusOwner())
      component.setCaretPosition(0);
  }
}
