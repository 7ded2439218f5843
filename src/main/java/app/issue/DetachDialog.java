package app.issue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * A window of its own for an editor, outside the window of the action that opened it. It sees
 * the same sources as that action; when it closes, the editor is disposed.
 */
public class DetachDialog implements ComponentContext {
  private final JDialog dialog;
  private final Map sources;
  private MergeComponent listener;

  public DetachDialog(Component owner, String id, Map sources) {
    Window window = owner == null ? null : SwingUtilities.getWindowAncestor(owner);
    dialog = new JDialog(window);
    dialog.setName(id);
    this.sources = sources == null ? Collections.EMPTY_MAP : sources;
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        if (listener != null)
          listener.dispose();
      }
    });
  }

  /**
   * The one object under the role in the dialog's sources, or null.
   */
  public Object getComponent(Object role) {
    Object value = sources.get(role);
    if (value instanceof List)
      return ((List) value).size() == 1 ? ((List) value).get(0) : null;
    return value;
  }

  public void setTitle(String title) {
    dialog.setTitle(title);
  }

  public void setListener(MergeComponent listener) {
    this.listener = listener;
  }

  public void setContent(JComponent content) {
    dialog.getContentPane().add(content, BorderLayout.CENTER);
  }

  public void setResizable(boolean resizable) {
    dialog.setResizable(resizable);
  }

  public void setVisible(boolean visible) {
    dialog.setVisible(visible);
  }

  /**
   * The listener hears the dialog's window and focus events until it closes.
   */
  public void setCloseAction(WindowAdapter closeAction) {
    dialog.addWindowListener(closeAction);
    dialog.addWindowFocusListener(closeAction);
  }

  public void show() {
    dialog.pack();
    dialog.setLocationRelativeTo(dialog.getOwner());
    dialog.setVisible(true);
  }
}
