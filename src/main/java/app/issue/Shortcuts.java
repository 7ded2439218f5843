package app.issue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * The keyboard shortcuts of actions.
 */
public final class Shortcuts {
  /**
   * Confirms a dialog: Ctrl+Enter.
   */
  public static final KeyStroke CONFIRM = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK);

  private Shortcuts() {
  }

  /**
   * The shortcut of one key with no modifier, by its key code (KeyEvent.VK_*).
   */
  public static KeyStroke keyStroke(int keyCode) {
    return KeyStroke.getKeyStroke(keyCode, 0);
  }
}
