/*
 * Cell editor for link fields that picks a renderer by mode number and otherwise defers to the
 * base editor.
 */
package app.issue;

import java.awt.Rectangle;

import javax.swing.JTextField;

class LinkCellEditor extends CellEditorBase {
  final LinkFieldType fieldType;

  LinkCellEditor(LinkFieldType linkFieldType, ColorKey link, EditorContext editorContext) {
    super(link, editorContext);
    fieldType = linkFieldType;
  }

  @Override
  public EditorRenderer createRenderer(int mode, int horizontalAlignment, int verticalAlignment,
    EditorParams parameters, Rectangle bounds)
  {
    // Mode 500 renders the current value as a link, mode 503 uses a wrapping renderer with the
    // argument 12, and every other mode uses the base renderer.
    if (mode == 500) 
      return LinkRenderer.create(getValue(parameters), true);
    else  if (mode == 503) 
      return WrappingRenderer.create(12);
    else
      return super.createRenderer(mode, horizontalAlignment, verticalAlignment, parameters, bounds);
  }

  /**
   * Returns null, so this editor provides no text field.
   */
  protected JTextField createTextField(EditorParams params, Rectangle rectangle) {
    return null;
  }
}
