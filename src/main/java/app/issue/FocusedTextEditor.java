/*
 * Keeps a text component and a field model in step. Every text change is parsed with the owner's
 * converter, a successful parse pushes a changed value into the model, and the text colour shows
 * whether parsing worked. install must be called to hook up the text and focus listeners. On focus
 * loss the text may be rewritten from the stored value.
 */
package app.issue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

import org.almworks.util.Util;

class FocusedTextEditor extends ChangeHandler implements FocusListener {
  private Comparable value;
  private boolean invalid;
  private final FieldContext model;
  private final JTextComponent textField;
	private final Color validColor;

  final AbstractCustomField2 owner;

  public FocusedTextEditor(AbstractCustomField2 customField, ChangeHandler parent, FieldContext model,
    JTextComponent textField, Color foreground)
  {
    super(parent.getContext());
    owner = customField;
    this.model = model;
    this.textField = textField;
		this.validColor = foreground;
		// value starts as the model's current value, and the initial parse only sets the colour,
		// so a starting text that does not parse never reaches the model.
		value = (Comparable) this.model.getValue();
		try {
			customField.converter.parse(this.textField.getText());
			setValid(true);
		} catch (OperationException e) {
			setValid(false);
		}
	}

	protected void update() {
		Comparable newValue;
		try {
			newValue = (Comparable) owner.converter.parse(textField.getText());
			setValid(true);
		} catch (OperationException e) {
			setValid(false);
			return;
		}
		// Only a value different from the last accepted one is written, so retyping the same
		// number leaves the model untouched.
		if (!Util.equals(value, newValue)) {
			value = newValue;
			model.setValue(newValue);
		}
	}

	public void install() {
		ComponentUtils.listenText(textField, (Refreshable) this);
		ComponentUtils.addFocusListener((Component) textField, (FocusListener) this);
	}

	@Override
	public void focusGained(FocusEvent e) { }

	@Override
	public void focusLost(FocusEvent e) {
		// When focus leaves while the flag is false, the text is replaced by the formatted last
		// accepted value and the colour is reset.
		if (invalid)
			return;
		textField.setText(owner.formatValue(value));
		setValid(true);
	}

	private void setValid(boolean b) {
    // The argument is stored unchanged in invalid; true paints the text in validColor and false
    // paints it red.
    invalid = b;
    textField.setForeground(invalid ? validColor : Color.RED);
	}
}
