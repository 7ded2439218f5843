/*
 * On every edit of the value field, updates the editor background and saves the field's current
 * text under "remainingTimeValue", so the stored setting follows what is typed.
 */
package app.issue;

import javax.swing.event.DocumentEvent;

class RemainingTimeDocumentListener extends DocumentChangeListener {
  final RemainingTimeEditor owner;
  final LinkSource settings;

  RemainingTimeDocumentListener(RemainingTimeEditor optionRemainingTime, LinkSource settings) {
    this.owner = optionRemainingTime;
    this.settings = settings;
  }

  protected void onChange(DocumentEvent e) {
    owner.updateBackground();
    settings.setString("remainingTimeValue", owner.valueField.getText());
  }
}
