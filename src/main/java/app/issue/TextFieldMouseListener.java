/*
 * When the mouse is released while the custom option is selected and the value field is enabled,
 * selects all of the field's text and focuses it, so typing replaces the old value.
 */
package app.issue;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TextFieldMouseListener extends MouseAdapter {
  final RemainingTimeEditor owner;

  TextFieldMouseListener(RemainingTimeEditor optionRemainingTime) {
    this.owner = optionRemainingTime;
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if(owner.customButton.isSelected() && owner.valueField.isEnabled()) {
      owner.valueField.selectAll();
      owner.valueField.requestFocus();
    }
  }
}
