/*
 * Refreshes a read-only comment display when textChanged fires. A null revision shows "<deleted>"
 * with a different font adjustment and an empty label. Otherwise it shows the text and "Visible
 * to:" followed by the owner's name, or "All Users" when there is no owner.
 */
package app.issue;

import javax.swing.JLabel;
import javax.swing.JTextPane;

class VisibilityLabelUpdater implements Refreshable {
  final JTextPane pane;
  final JLabel label;
  final CommentPanel owner;

  VisibilityLabelUpdater(CommentPanel owner, JTextPane pane, JLabel label) {
    this.owner = owner;
    this.pane = pane;
    this.label = label;
  }

  @Override
  public void refresh() {
    if(owner.editedComment == null) {
      ComponentUtils.adjustFont(pane, 1F, 2);
      pane.setText("<deleted>");
      label.setText("");
    } else {
      ComponentUtils.adjustFont(pane, 1F, 0);
      pane.setText(owner.editedComment.getName());
      ColumnValue visibility = owner.editedComment.getOwner();
      label.setText("Visible to: " + (visibility != null ? visibility.getName() : "All Users"));
    }
  }
}
