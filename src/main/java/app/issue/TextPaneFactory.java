package app.issue;

import javax.swing.JTextPane;
import javax.swing.UIManager;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Makes the text panes of comment editors: plain text in the text-area font. The text is dropped
 * when the lifespan ends.
 */
public class TextPaneFactory {
  public static JTextPane create(Lifespan life) {
    final JTextPane pane = new JTextPane();
    pane.setFont(UIManager.getFont("TextArea.font"));
    life.add(new Detach() {
      protected void doDetach() {
        pane.setText("");
      }
    });
    return pane;
  }
}
