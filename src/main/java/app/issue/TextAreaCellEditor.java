package app.issue;

import java.awt.Rectangle;

/**
 * A field's cell for long text: the text wraps, and it is not edited in the cell.
 */
class TextAreaCellEditor extends CellEditorBase {
  TextAreaCellEditor(ColorKey color, EditorContext context) {
    super(color, context);
  }

  public EditorRenderer createRenderer(int mode, int horizontalAlignment, int verticalAlignment, EditorParams params,
    Rectangle bounds)
  {
    return WrappingRenderer.create(WrappingRenderer.DEFAULT_COLUMNS);
  }
}
