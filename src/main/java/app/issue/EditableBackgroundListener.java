/*
 * Reacts to changes of the editor's "editable" property by switching its background between the
 * read-only and editable colours. It then fires the panel's visibilityChanged signal so dependent
 * controls refresh.
 */
package app.issue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextPane;

class EditableBackgroundListener implements PropertyChangeListener {
  final JTextPane pane;
  final CommentPanel owner;

  EditableBackgroundListener(CommentPanel owner, JTextPane pane) {

    this.owner = owner;
    this.pane = pane;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    Object value = evt.getNewValue();
    assert value != null;
    // The new value is compared by identity with the Boolean constants, so any other Boolean
    // instance changes neither colour.
    if(value == Boolean.FALSE) {
      pane.setBackground(EditorColors.getReadOnlyBackground());
    } else if(value == Boolean.TRUE) {
      pane.setBackground(EditorColors.getEditableBackground());
    }
    owner.visibilityChanged.fireChanged();
  }
}
