/*
 * Makes the visibility panel and its field follow the editor's editable state whenever
 * visibilityChanged fires. A read-only comment then disables the visibility controls.
 */
package app.issue;

import javax.swing.JPanel;

class EditableEnabler implements Refreshable {
  final JPanel panel;
  final CommentTextArea field;
  final CommentPanel owner;

  EditableEnabler(CommentPanel owner, JPanel panel, CommentTextArea field) {

    this.owner = owner;
    this.panel = panel;
    this.field = field;
  }

  @Override
  public void refresh() {
    boolean isEnabled = owner.editor.isEditable();
    panel.setEnabled(isEnabled);
    field.setEnabled(isEnabled);
  }
}
