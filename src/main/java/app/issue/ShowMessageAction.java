/*
 * On each action, shows the owner's message in a dialog of the UI support message and option
 * types, placed against the owner's warning dialog component.
 */
package app.issue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowMessageAction implements ActionListener {
  final RemoteApiMonitor owner;

  ShowMessageAction(RemoteApiMonitor owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    MessageOptions dialog = new MessageOptions(UiSupport.MESSAGE_TYPE, UiSupport.OPTION_TYPE);
    // Shows the owner's message against the warning dialog's component.
    UiSupport.showMessage(owner.message, owner.warningDialog.getComponent(), null, dialog);
  }
}
