package app.issue;

import java.awt.Component;

import javax.swing.JDialog;

/**
 * A dialog window that is made once and shown or hidden as needed.
 */
public class DialogWindow {
  private final JDialog dialog;

  DialogWindow(JDialog dialog) {
    this.dialog = dialog;
  }

  public void setVisible(boolean visible) {
    dialog.setVisible(visible);
  }

  public Component getComponent() {
    return dialog;
  }
}
