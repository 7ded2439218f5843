package app.issue;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Scrolls a text component; when wrapped, long lines wrap and there is no horizontal scroll bar.
 */
class TextScrollPane extends JScrollPane {
  private final JTextComponent text;

  TextScrollPane(JTextComponent text) {
    super(text);
    this.text = text;
  }

  public void setWrapped(boolean wrapped) {
    if (text instanceof JTextArea) {
      ((JTextArea) text).setLineWrap(wrapped);
      ((JTextArea) text).setWrapStyleWord(wrapped);
    }
    setHorizontalScrollBarPolicy(wrapped ? HORIZONTAL_SCROLLBAR_NEVER : HORIZONTAL_SCROLLBAR_AS_NEEDED);
  }
}
