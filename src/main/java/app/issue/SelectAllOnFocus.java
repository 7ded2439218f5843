package app.issue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * The whole hours text is selected when it takes the focus, so typing replaces it.
 */
class SelectAllOnFocus implements FocusListener {
  final HoursSpentSlider owner;

  SelectAllOnFocus(HoursSpentSlider owner) {
    this.owner = owner;
  }

  public void focusGained(FocusEvent e) {
    owner.textField.selectAll();
  }

  public void focusLost(FocusEvent e) {
  }
}
