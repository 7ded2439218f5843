package app.issue;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * After the slider is moved with the mouse, the hours text takes the focus.
 */
class SpinnerMouseListener extends MouseAdapter {
  final HoursSpentSlider owner;

  SpinnerMouseListener(HoursSpentSlider owner) {
    this.owner = owner;
  }

  public void mouseReleased(MouseEvent e) {
    owner.textField.requestFocusInWindow();
  }
}
