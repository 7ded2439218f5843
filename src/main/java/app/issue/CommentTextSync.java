/*
 * Mirrors the editor text into a comment Revision stored in the context under EDITING_COMMENT_KEY.
 * The first call with non-empty text creates the revision and stores it; every later call appends
 * the current text to it. Empty text with no revision yet does nothing, but once a revision exists
 * even empty text is appended.
 */
package app.issue;

import javax.swing.text.JTextComponent;

class CommentTextSync extends TextChangeHandler {
  final JTextComponent textComponent;
  final ObservableHandle context;
  final CommentEditorDecorator field;

  CommentTextSync(CommentEditorDecorator eda, JTextComponent textComponent, ObservableHandle context) {
    field = eda;
    this.textComponent = textComponent;
    this.context = context;
  }

  @Override
  protected void updateComment() {
    String string = textComponent.getText();
    Revision revision = (Revision) context.getValue(CommentEditorDecorator.EDITING_COMMENT_KEY);

    if(string.length() == 0 && revision == null)
      return;

    if(revision == null) {
      revision = Revision.createRevision(context, field.issueHolder, string, field.settingsBinding.getSelected());
      context.putValue(CommentEditorDecorator.EDITING_COMMENT_KEY, revision);
    } else
      revision.appendRevision(context, field.issueHolder, string, field.settingsBinding.getSelected());
  }
}
