/*
 * Shows a dialog holding one checkbox bound to a button model, and adds a listener built over this
 * option and that model. The choice is stored as the ignoreProxy setting in the connection
 * dialog's config.
 */
package app.issue;

import javax.swing.Box;
import javax.swing.ButtonModel;
import javax.swing.JPanel;

class IgnoreProxyOption extends DialogAction {
  final ConnectionBase dialog;

  IgnoreProxyOption(ConnectionBase dialog) {
    super(dialog);
    this.dialog = dialog;
  }

  public void perform(ActionContext context) {
    DialogBuilder p = createDialog();
    ButtonModel model = getButtonModel();
    addCheckbox(p, model);
    addListener(p, model);
    p.show();
  }

  private void addCheckbox(DialogBuilder p, ButtonModel model) {
    JPanel contents = new JPanel(new StackLayout(StackLayout.VERTICAL, 5, true));
    contents.add(createCheckbox(model));
    contents.add(Box.createVerticalStrut(10));
    p.setContent(contents);
  }

  private void addListener(DialogBuilder p, ButtonModel model) {
    p.addListener(new ButtonStateListener(this, model));
  }

  /**
   * A selected box stores the flag as true; an unselected one sets the string to null rather than
   * storing false.
   */
  void setIgnoreProxy(boolean selected) {
    if (selected)
      dialog.config.setFlag("ignoreProxy", true);
    else
      dialog.config.setString("ignoreProxy", null);
  }
}
