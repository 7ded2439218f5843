/*
 * Enables the value field only while the watched button model is the group's current selection,
 * then refreshes the editor background. Choosing any other option disables the field.
 */
package app.issue;

import javax.swing.ButtonModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OptionSelectionListener implements ChangeListener {
  final ButtonModel model;
  final RemainingTimeEditor owner;

  OptionSelectionListener(RemainingTimeEditor optionRemainingTime, ButtonModel model) {
    this.owner = optionRemainingTime;
    this.model = model;
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    boolean isCustom = owner.optionGroup.getSelection() == model;
    owner.valueField.setEnabled(isCustom);
    owner.updateBackground();
  }
}
