package app.issue;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener that handles inserts, removals and attribute changes alike.
 */
public abstract class DocumentChangeListener implements DocumentListener {
  protected abstract void onChange(DocumentEvent e);

  public void insertUpdate(DocumentEvent e) {
    onChange(e);
  }

  public void removeUpdate(DocumentEvent e) {
    onChange(e);
  }

  public void changedUpdate(DocumentEvent e) {
    onChange(e);
  }
}
