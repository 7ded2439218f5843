package app.issue;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Message boxes of the program.
 */
public class UiSupport {
  public static final int MESSAGE_TYPE = JOptionPane.WARNING_MESSAGE;
  public static final int OPTION_TYPE = JOptionPane.DEFAULT_OPTION;

  /**
   * Shows the message, which may be HTML, over the parent and waits until it is closed.
   */
  public static void showMessage(String message, Component parent, String title, MessageOptions options) {
    JOptionPane pane = new JOptionPane(message, options.getMessageType(), options.getOptionType());
    JDialog dialog = pane.createDialog(parent, title);
    dialog.setVisible(true);
    dialog.dispose();
  }
}
