/*
 * Turns a text field's background to the invalid colour when its trimmed text does not parse as a
 * duration, and to the valid colour otherwise; then it refreshes the next Refreshable.
 */
package app.issue;

import java.awt.Color;

import javax.swing.JTextField;

import org.almworks.util.Util;

class InputValidator implements Refreshable {
  final Color invalidColor;
  final EstimateField owner;
  final JTextField field;
  final Color validColor;
  final Refreshable next;

  InputValidator(EstimateField owner, JTextField field, Color invalidColor, Color validColor, Refreshable next) {
    this.owner = owner;
    this.field = field;
    this.invalidColor = invalidColor;
    this.validColor = validColor;
    this.next = next;
  }

  public void refresh() {
    // A disabled or blank field counts as valid.
    boolean valid = true;
    if (field.isEnabled()) {
      String t = field.getText().trim();
      if (t.length() > 0) {
        try {
          DurationFormat.parse(t, true);
        } catch (DurationParseException e) {
          valid = false;
        }
      }
    }
    Color c = valid ? validColor : invalidColor;
    if (!Util.equals(field.getBackground(), c))
      field.setBackground(c);
    // The next refreshable runs every time, even when the colour did not change.
    next.refresh();
  }
}
