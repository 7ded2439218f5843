package app.issue;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Moving the slider writes the time of its position into the hours text, unless the slider is
 * being moved to follow the text.
 */
class SpinnerChangeListener implements ChangeListener {
  final HoursSpentSlider owner;

  SpinnerChangeListener(HoursSpentSlider owner) {
    this.owner = owner;
  }

  public void stateChanged(ChangeEvent e) {
    if (owner.updatingSlider)
      return;
    owner.updatingText = true;
    try {
      owner.setHours(HoursSpentSlider.timeValues[owner.sliderModel.getValue()]);
    } finally {
      owner.updatingText = false;
    }
  }
}
