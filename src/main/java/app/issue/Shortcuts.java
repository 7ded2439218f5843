package app.issue;

import javax.swing.KeyStroke;

/**
 * The keyboard shortcuts of actions.
 */
public final class Shortcuts {
  private Shortcuts() {
  }

  /**
   * The shortcut of one key with no modifier, by its key code (KeyEvent.VK_*).
   */
  public static KeyStroke keyStroke(int keyCode) {
    return KeyStroke.getKeyStroke(keyCode, 0);
  }
}
