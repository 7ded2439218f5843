package app.issue;

import java.awt.Color;

import javax.swing.event.DocumentEvent;

/**
 * Checks the hours text on every change. Valid text is saved, moves the slider to the nearest
 * position, unless the text follows the slider, and is reported to the callback; invalid text
 * shows the error background.
 */
class HoursDocumentListener extends DocumentChangeListener {
  final HoursSpentSlider owner;
  final Color errorColor;
  final Color normalColor;
  final LinkSource values;

  HoursDocumentListener(HoursSpentSlider owner, Color errorColor, Color normalColor, LinkSource values) {
    this.owner = owner;
    this.errorColor = errorColor;
    this.normalColor = normalColor;
    this.values = values;
  }

  protected void onChange(DocumentEvent e) {
    String text = DocumentUtil.getText(owner.document);
    int seconds;
    try {
      seconds = DurationFormat.parse(text, false);
    } catch (DurationParseException ex) {
      owner.textField.setBackground(errorColor);
      return;
    }
    owner.textField.setBackground(normalColor);
    values.setString(HoursSpentSlider.hoursKey, text);
    owner.hoursProperty.set(Integer.valueOf(seconds));
    if (!owner.updatingText) {
      owner.updatingSlider = true;
      try {
        owner.sliderModel.setValue(HoursSpentSlider.findIndex(seconds));
      } finally {
        owner.updatingSlider = false;
      }
    }
    if (owner.callback != null)
      owner.callback.onHoursChanged(seconds);
  }
}
