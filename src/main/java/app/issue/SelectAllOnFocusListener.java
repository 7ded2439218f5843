/*
 * Used only on read-only editors. It selects all text when focus arrives and moves the caret to
 * the start when focus leaves, which clears the selection.
 */
package app.issue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextPane;

class SelectAllOnFocusListener implements FocusListener {
  final JTextPane textPane;
  final CommentPanel owner;

  SelectAllOnFocusListener(CommentPanel owner, JTextPane textPane) {

    this.owner = owner;
    this.textPane = textPane;
  }

  @Override
  public void focusGained(FocusEvent e) {
    textPane.selectAll();
  }

  @Override
  public void focusLost(FocusEvent e) {
    textPane.setCaretPosition(0);
  }
}
