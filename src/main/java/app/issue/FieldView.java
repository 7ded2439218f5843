package app.issue;

import java.awt.Font;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Shows the value of a field without editing it: its text, the names of the items of a list
 * separated by commas, in the value's style.
 */
class FieldView extends JLabel implements ValueRenderer {
  public void render(DisplayValue value, Linker linker) {
    setText(textOf(value.getValue()));
    RenderStyle style = value.getStyle() == null ? RenderStyle.DEFAULT : value.getStyle();
    setFont(getFont().deriveFont(style.getFontStyle()));
    if (style.getColor() != null)
      setForeground(style.getColor());
    else
      setForeground(UIManager.getColor("Label.foreground"));
  }

  private static String textOf(Object value) {
    if (value == null)
      return "";
    if (value instanceof FieldValue2)
      return ((FieldValue2) value).getName();
    if (!(value instanceof Collection))
      return String.valueOf(value);
    StringBuffer text = new StringBuffer();
    for (Iterator ii = ((Collection) value).iterator(); ii.hasNext();) {
      if (text.length() > 0)
        text.append(", ");
      text.append(textOf(ii.next()));
    }
    return text.toString();
  }
}
