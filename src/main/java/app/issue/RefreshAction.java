/*
 * On any action event, dispatches FieldRegistry.watchAction for the owner view's issue; the event
 * itself is not read.
 */
package app.issue;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction extends AbstractAction {
  final IssueWorklogModelImpl owner;

  RefreshAction(IssueWorklogModelImpl issueWorklogModelImpl) {
    owner = issueWorklogModelImpl;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    ActionDispatcher
      .dispatch(FieldRegistry.watchAction, owner.view.getIssue());
  }
}
