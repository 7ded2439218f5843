package app.issue;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A field's cell that shows the value as text in its color and edits it in a text field.
 */
class CellEditorBase implements GenericRenderer {
  private final ColorKey color;
  private final EditorContext context;

  CellEditorBase(ColorKey color, EditorContext context) {
    this.color = color;
    this.context = context;
  }

  /**
   * Every mode shows the value's text with the given alignments; no value shows as empty.
   */
  public EditorRenderer createRenderer(final int mode, final int horizontalAlignment, final int verticalAlignment,
    EditorParams params, final Rectangle bounds)
  {
    return new EditorRenderer() {
      public JComponent getComponent(Object value) {
        JLabel label = new JLabel(value == null ? "" : String.valueOf(value), horizontalAlignment);
        label.setVerticalAlignment(verticalAlignment);
        label.setForeground(color.getColor());
        if (bounds != null)
          label.setBounds(bounds);
        return label;
      }
    };
  }

  public Object getValue(EditorParams params) {
    return context.getValue(params);
  }

  /**
   * The editor of the row's value, placed in the cell; null when the cell cannot be edited.
   */
  protected JTextField createTextField(EditorParams params, Rectangle rectangle) {
    Object value = getValue(params);
    JTextField field = new JTextField(value == null ? "" : String.valueOf(value));
    field.setForeground(color.getColor());
    field.setBounds(rectangle);
    return field;
  }
}
