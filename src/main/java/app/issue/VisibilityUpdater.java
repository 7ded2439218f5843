/*
 * Refresh callback that shows or hides the security level selector and its label, depending on
 * whether the panel considers the field visible in the current state. It acts only when visibility
 * changes, tracking the last state in the panel's initialized flag, and then revalidates the main
 * panel.
 */
package app.issue;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Container;
import java.awt.LayoutManager;

class VisibilityUpdater implements Refreshable {
  final IssueView field;
  final IssueWatcher owner;

  VisibilityUpdater(IssueWatcher owner, IssueView field) {
    this.owner = owner;
    this.field = field;
  }

  @Override
  public void refresh() {
    final boolean show = owner.owner.panel.isFieldVisible(field, owner.owner.state);
    if (owner.owner.panel.initialized != show) {
      owner.owner.panel.initialized = show;
      
      owner.owner.panel.securityLevelSelector.setVisible(show);
      owner.owner.panel.securityLevelLabel.setVisible(show);

      final Container selector = owner.owner.panel.securityLevelSelector.getParent();
      final LayoutManager layout = selector.getLayout();
      if (layout instanceof FormLayout) {
        final FormLayout formLayout = (FormLayout) layout;
        final CellConstraints c = formLayout.getConstraints(owner.owner.panel.securityLevelSelector);
        if (c != null) {
          // Row spec "d" restores the default height when shown, and "0px" collapses the row so no
          // gap remains when hidden.
          formLayout.setRowSpec(c.gridY, show ? new RowSpec("d") : new RowSpec("0px"));
        }
      }

      owner.owner.panel.mainPanel.revalidate();
    }
  }
}
