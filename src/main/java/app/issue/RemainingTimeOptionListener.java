/*
 * Saves the chosen remaining-time option as its index in the button list under
 * "remainingTimeOption", then notifies the editor's parent.
 */
package app.issue;

import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RemainingTimeOptionListener implements ChangeListener {
  final RemainingTimeEditor owner;
  final ArrayList buttons;
  final LinkSource timeOptions;

  RemainingTimeOptionListener(RemainingTimeEditor optionRemainingTime, ArrayList buttons, LinkSource timeOptions) {
    this.owner = optionRemainingTime;
    this.buttons = buttons;
    this.timeOptions = timeOptions;
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    for(int i = 0; i < buttons.size(); i++) {
      AbstractButton b = (AbstractButton) buttons.get(i);
      // Only the button whose model fired and is now selected counts, so deselection events change
      // nothing; for example, selecting the third button saves 2.
      if(e.getSource() == b.getModel() && b.isSelected()) {
        timeOptions.setInt("remainingTimeOption", i);
        owner.parent.notifyChanged();
        break;
      }
    }
  }
}
