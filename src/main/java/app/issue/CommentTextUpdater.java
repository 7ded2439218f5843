/*
 * Copies the current revision into the editable controls when textChanged fires. It sets the text,
 * moves the caret to the end and selects the owner visibility. The pane becomes read-only for a
 * deleted revision, which triggers EditableBackgroundListener.
 */
package app.issue;

import javax.swing.JTextPane;

class CommentTextUpdater implements Refreshable {
  final JTextPane pane;
  final ValueSelector comment;
  final CommentPanel owner;

  CommentTextUpdater(CommentPanel owner, JTextPane pane, ValueSelector comment) {
    this.owner = owner;
    this.pane = pane;
    this.comment = comment;
  }

  @Override
  public void refresh() {
    if(owner.editedComment == null)
      return;
    ComponentUtils.setText(pane, owner.editedComment.getName());
    pane.setCaretPosition(pane.getDocument().getLength());
    comment.setSelected(owner.editedComment.getOwner());
    pane.setEditable(!owner.editedComment.isDeleted());
  }
}
