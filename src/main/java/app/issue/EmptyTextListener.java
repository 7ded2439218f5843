/*
 * Runs on each document change and publishes whether the editor text is now empty into the panel's
 * editState model.
 */
package app.issue;

import javax.swing.JTextPane;
import javax.swing.text.Document;

class EmptyTextListener implements Refreshable {
  final JTextPane textPane;
  final CommentPanel owner;

  EmptyTextListener(CommentPanel owner, JTextPane textPane) {
    this.owner = owner;
    this.textPane = textPane;
  }

  @Override
  public void refresh() {
    Document document = textPane.getDocument();
    owner.editState.setValue(Boolean.valueOf(document.getLength() == 0));
  }
}
