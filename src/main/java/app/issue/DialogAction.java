package app.issue;

import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

/**
 * An action of a connection's settings dialog that asks one option in a small dialog of its own.
 */
public abstract class DialogAction {
  private final ConnectionBase owner;
  private final ButtonModel buttonModel = new JToggleButton.ToggleButtonModel();

  protected DialogAction(ConnectionBase owner) {
    this.owner = owner;
  }

  public abstract void perform(ActionContext context);

  protected DialogBuilder createDialog() {
    return new DialogBuilder(owner.title);
  }

  protected ButtonModel getButtonModel() {
    return buttonModel;
  }

  protected JCheckBox createCheckbox(ButtonModel model) {
    JCheckBox box = new JCheckBox("Connect directly, without the proxy server");
    box.setModel(model);
    return box;
  }
}
