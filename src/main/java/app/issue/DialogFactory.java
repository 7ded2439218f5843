package app.issue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Makes small notice windows: a title line with an optional icon, and a button that shows the
 * details.
 */
public class DialogFactory {
  /**
   * @param modeless the window leaves the rest of the program usable while it is open
   */
  public static DialogWindow create(Component owner, ActionListener showDetails, String title, Icon icon,
    boolean modeless)
  {
    Window window = owner == null ? null : SwingUtilities.getWindowAncestor(owner);
    if (owner instanceof Window)
      window = (Window) owner;
    JDialog dialog = new JDialog(window, title,
      modeless ? JDialog.ModalityType.MODELESS : JDialog.ModalityType.DOCUMENT_MODAL);
    dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    JPanel content = new JPanel(new BorderLayout(8, 8));
    content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    content.add(new JLabel(title, icon, JLabel.LEFT), BorderLayout.CENTER);
    JButton details = new JButton("Details\u2026");
    details.addActionListener(showDetails);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(details);
    content.add(buttons, BorderLayout.SOUTH);
    dialog.setContentPane(content);
    dialog.pack();
    dialog.setLocationRelativeTo(window);
    return new DialogWindow(dialog);
  }
}
