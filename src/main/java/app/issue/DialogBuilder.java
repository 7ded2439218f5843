package app.issue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.almworks.util.Collections15;

/**
 * A small OK/Cancel dialog around some content; the listeners hear of OK.
 */
public class DialogBuilder {
  private final String title;
  private final List listeners = Collections15.arrayList();
  private JComponent content;

  public DialogBuilder(String title) {
    this.title = title;
  }

  public void setContent(JComponent content) {
    this.content = content;
  }

  public void addListener(ActionListener listener) {
    listeners.add(listener);
  }

  /**
   * Shows the dialog and waits until it is closed.
   */
  public void show() {
    int answer = JOptionPane.showConfirmDialog(null, content, title, JOptionPane.OK_CANCEL_OPTION,
      JOptionPane.PLAIN_MESSAGE);
    if (answer == JOptionPane.OK_OPTION) {
      ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK");
      for (Object listener : listeners)
        ((ActionListener) listener).actionPerformed(event);
    }
  }
}
