/*
 * Manages a remaining-time choice made with a radio button group and a duration text field.
 * restoreState reads the saved option index and text from a LinkSource, selects and fills them,
 * and attaches option, document, selection and mouse listeners that are given this editor.
 * updateBackground marks text that does not parse and tells the parent form to update.
 * getRemainingTime and isValid use the text only when the custom button is selected.
 */
package app.issue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

import org.almworks.util.Log;
import org.almworks.util.Util;

public class RemainingTimeEditor {
  private static final String OPTION_KEY = "remainingTimeOption";
  private static final String VALUE_KEY = "remainingTimeValue";

  final ButtonGroup optionGroup;
  private final JRadioButton autoButton;
  private final JRadioButton noneButton;
  final JRadioButton customButton;
  final JTextField valueField;
  final FormModel parent;
  private final Color normalBackground;
  private final Color errorBackground;

  public RemainingTimeEditor(JTextField valueField, ButtonGroup optionGroup,
    JRadioButton autoButton, JRadioButton noneButton, JRadioButton customButton, FormModel parent)
  {
    this.optionGroup = optionGroup;
    this.autoButton = autoButton;
    this.noneButton = noneButton;
    this.customButton = customButton;
    this.valueField = valueField;
    this.parent = parent;

    // The original background is captured before any error coloring, so updateBackground can
    // restore it exactly.
    normalBackground = valueField.getBackground();
    errorBackground = ColorUtil.blend(normalBackground, Color.RED, 0.25F);
  }

  public void restoreState(LinkSource state) {
    // The stored option is clamped to 0..2, so 5 becomes 2 and -1 becomes 0. If the group has
    // fewer buttons than the index, nothing is selected.
    final int option = Math.min(2, Math.max(0, state.getInt(OPTION_KEY, 0)));
    ArrayList buttons = Collections.list(optionGroup.getElements());
    if (option >= 0 && option < buttons.size()) {
      ((AbstractButton) buttons.get(option)).setSelected(true);
    }
    RemainingTimeOptionListener o = new RemainingTimeOptionListener(this, buttons, state);

    for (Iterator it = buttons.iterator(); it.hasNext();) {
      AbstractButton button = (AbstractButton) it.next();
      ButtonModel bm = button.getModel();
      bm.addChangeListener(o);
    }

    // A stored text that does not parse as a duration is replaced by "0" before it reaches the
    // field.
    String value = state.getString(VALUE_KEY, "0");
    try {
      DurationFormat.parse(value, true);
    } catch (DurationParseException e) {
      value = "0";
    }
    valueField.setText(value);
    valueField.getDocument().addDocumentListener(new RemainingTimeDocumentListener(this, state));

    ButtonModel customModel = customButton.getModel();
    final ChangeListener selectionListener = new OptionSelectionListener(this, customModel);
    customModel.addChangeListener(selectionListener);
    // Calling the listener once with null applies the current custom-button state now, instead of
    // waiting for the first change.
    selectionListener.stateChanged(null);
    customButton.addMouseListener(new TextFieldMouseListener(this));
  }

  final void updateBackground() {
    boolean error = false;
    // A disabled field is never shown as an error, whatever its text.
    if (valueField.isEnabled()) {
      try {
        DurationFormat.parse(valueField.getText(), true);
      } catch (DurationParseException e) {
        error = true;
      }
    }
    Color c = error ? errorBackground : normalBackground;
    if (!Util.equals(valueField.getBackground(), c))
      valueField.setBackground(c);
    parent.updateState();
  }

  public Long getRemainingTime() {
    ButtonModel selection = optionGroup.getSelection();
    if (selection == customButton.getModel()) {
      try {
        int seconds = DurationFormat.parse(valueField.getText(), true);
        // Seconds are widened to long before multiplying, so a large value such as 3,000,000
        // seconds gives 3,000,000,000 ms without int overflow.
        return (long) seconds * 1000;
      } catch (DurationParseException e) {
        Log.warn(e);
        return BaseVersionedItem.NULL_ID;
      }
    }
    // The auto option gives INVALID_ID. The none option, no selection, and an unparsable custom
    // value all give NULL_ID.
    if (selection == autoButton.getModel())
      return BaseVersionedItem.INVALID_ID;
    return BaseVersionedItem.NULL_ID;
  }

  public boolean isValid() {
    ButtonModel selection = optionGroup.getSelection();
    // Only the custom option can be invalid; any other selection, including none at all, passes.
    if (selection != customButton.getModel())
      return true;
    try {
      DurationFormat.parse(valueField.getText(), true);
      return true;
    } catch (DurationParseException e) {
      return false;
    }
  }
}
