/*
 * Saves the editor's text and the chosen visibility into the panel's current revision through the
 * RevisionService. The revision that apply returns becomes the new editedComment, and nothing
 * happens while no comment is set.
 */
package app.issue;

import javax.swing.JTextPane;

class CommentSaver implements Runnable {
  final JTextPane pane;
  final ValueSelector comment;
  final CommentPanel owner;

  CommentSaver(CommentPanel owner, JTextPane pane, ValueSelector comment) {
    this.owner = owner;
    this.pane = pane;
    this.comment = comment;
  }

  @Override
  public void run() {
    if(owner.editedComment != null)
      owner.editedComment = (Revision) owner.service.apply(
        RevisionEdit.create(owner.editedComment, pane.getText(), comment.getSelected()));
  }
}
