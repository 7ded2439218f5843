/*
 * Field renderer that shows a value through a view-kind editor created once from the context.
 * Rendering goes straight to that editor, and the editor itself is the returned component.
 */
package app.issue;

import javax.swing.JComponent;

class ViewFieldEditor extends AbstractFieldRenderer {
  private final FieldView editor;

  ViewFieldEditor(FieldContext context) {
    super(context);
    editor = context.createEditor(VersionEditor.VERSION_1_0, EditorKind.VIEW);
  }

  @Override
  protected void doRender(DisplayValue behavior,
    Linker resolver)
  {
    editor.render(behavior, resolver);
  }

  @Override
  public JComponent getComponent() {
    return editor;
  }
}
