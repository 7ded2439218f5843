/*
 * On update, reads the field context's value, formats it through the custom field, puts the text
 * into the text component and resets the caret. The value is cast to Comparable, so the context
 * must hold a Comparable or null.
 */
package app.issue;

import javax.swing.text.JTextComponent;

class TextFieldSync extends ChangeHandler {
  final AbstractCustomField2 customField;
  final FieldContext fieldContext;
  final JTextComponent textField;

  TextFieldSync(AbstractCustomField2 customField, FieldContext fieldContext,
    JTextComponent _textField)
  {
    this.customField = customField;
    this.fieldContext = fieldContext;
    this.textField = _textField;
  }

  protected void update() {
    Comparable value = (Comparable) fieldContext.getValue();
    ComponentUtils.setText(textField, customField.formatValue(value));
    TextComponents.resetCaret(textField);
  }
}
