package app.issue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.DetachComposite;
import org.almworks.util.detach.Lifespan;

/**
 * A dialog that shows one form and runs one operation from its OK button, which is enabled while
 * the operation's update allows it. Closing the dialog ends its decorators.
 */
public class ActionDialog {
  private final JDialog dialog;
  private final String id;
  private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private final DetachComposite life = new DetachComposite();
  private final Map sources;
  private BaseIssueAction operation;
  private JButton okButton;

  public ActionDialog(Component owner, String id, Map sources) {
    Window window = owner == null ? null : SwingUtilities.getWindowAncestor(owner);
    dialog = new JDialog(window);
    this.id = id;
    this.sources = sources == null ? Collections.EMPTY_MAP : sources;
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        life.detach();
      }
    });
    JButton cancel = new JButton(new AbstractAction("Cancel") {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    buttons.add(cancel);
  }

  public ActionDialog getContext() {
    return this;
  }

  /**
   * The settings that this dialog keeps under the name between runs.
   */
  public LinkSource getSettings(String name) {
    return LinkSource.DEFAULT.getSubset(id).getSubset(name);
  }

  /**
   * What the dialog's sources hold under the key, or null.
   */
  public Object getSource(Object key) {
    return sources.get(key);
  }

  public void setContent(Component content) {
    dialog.getContentPane().add(content, BorderLayout.CENTER);
  }

  public void setTitle(String title) {
    dialog.setTitle(title);
  }

  public void setModal(boolean modal) {
    dialog.setModal(modal);
  }

  public void pack() {
    dialog.pack();
  }

  public void setResizable(boolean resizable) {
    dialog.setResizable(resizable);
  }

  /**
   * The decorator ends when the dialog closes.
   */
  public void setDecorator(Detach decorator) {
    life.add(decorator);
  }

  /**
   * The OK button runs the operation with this dialog's sources; it stays enabled while the
   * operation's update allows it. The dialog stays open until a decorator or the user closes it.
   */
  public void setOperation(BaseIssueAction operation) {
    this.operation = operation;
    Object name = operation.getDefaultPresentation().get(ActionTextKey.NAME);
    okButton = new JButton(new AbstractAction(String.valueOf(name).replace("&", "")) {
      public void actionPerformed(ActionEvent e) {
        ActionDialog.this.operation.perform(new ActionContext(okButton, id, sources));
        updateOperation();
      }
    });
    buttons.add(okButton, 0);
    dialog.getRootPane().setDefaultButton(okButton);
    updateOperation();
  }

  /**
   * Asks the operation whether it can run now and enables the OK button accordingly.
   */
  public void updateOperation() {
    if (operation == null)
      return;
    PresentationContext context =
      new PresentationContext(okButton, id, sources, operation.getDefaultPresentation());
    operation.update(context);
    okButton.setEnabled(context.getPresentationProperty(ActionTextKey.VALIDATION) == ValidationResult.ENABLED);
  }

  /**
   * Ends when the dialog closes.
   */
  public Lifespan getLifespan() {
    return life;
  }

  public void show() {
    dialog.setLocationRelativeTo(dialog.getOwner());
    dialog.setVisible(true);
  }

  public void close() {
    dialog.dispose();
  }

  public JComponent getRootComponent() {
    return dialog.getRootPane();
  }
}
