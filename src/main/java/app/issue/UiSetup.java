package app.issue;

import javax.swing.UIManager;

import org.almworks.util.Log;

/**
 * Prepares Swing before the first window: the system look and feel.
 */
public class UiSetup {
  public static void init() {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      Log.warn(e);
    }
  }
}
