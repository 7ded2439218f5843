/*
 * Renders a field value into a cell: a selectable item shows its name, with font style 2 set first
 * when it is selected. Any other value is handed to the default renderer.
 */
package app.issue;

final class IssueFieldRenderer implements CellRenderer<FieldValue2> {
    @Override
    public void render(CellState i, CellCanvas c, FieldValue2 value) {
      if (value instanceof SelectableItem) {
        SelectableItem si = (SelectableItem) value;
        if (si.isSelected())
          c.setFontStyle(2);
        c.appendText(si.getName());
      } else {
        Renderers.defaultRenderer().render(i, c, value);
      }
    }
  }
