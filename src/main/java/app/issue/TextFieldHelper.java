package app.issue;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/**
 * Selects the whole text of a field when it gains the focus, so that typing replaces it.
 */
class TextFieldHelper {
  public static void install(final JTextComponent field) {
    field.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        field.selectAll();
      }
    });
  }
}
