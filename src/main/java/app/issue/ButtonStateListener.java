package app.issue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonModel;

/**
 * The proxy option's check box: it starts as the settings have it, and OK stores its state.
 */
class ButtonStateListener implements ActionListener {
  final IgnoreProxyOption owner;
  final ButtonModel model;

  ButtonStateListener(IgnoreProxyOption owner, ButtonModel model) {
    this.owner = owner;
    this.model = model;
    model.setSelected(owner.dialog.settings.getBoolean("ignoreProxy", false));
  }

  public void actionPerformed(ActionEvent e) {
    owner.setIgnoreProxy(model.isSelected());
  }
}
