package app.issue;

import java.awt.Component;

/**
 * Knows the program's main window, which dialogs are shown over.
 */
public class WindowManager {
  private final Component owner;

  public WindowManager(Component owner) {
    this.owner = owner;
  }

  public Component getOwner() {
    return owner;
  }
}
