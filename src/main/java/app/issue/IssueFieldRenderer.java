package app.issue;

final class IssueFieldRenderer implements CellRenderer {
    @Override
    public void render(RenderContext i, TextCanvas c, FieldValue2 value) {
      // Selected items change font style. Non-SelectableItem values use the default renderer.
      if (value instanceof SelectableItem) {
        SelectableItem si = (SelectableItem) value;
        if (si.isSelected())
          c.setFontStyle(2);
        c.appendText(si.getDisplayName());
      } else {
        Renderers.defaultRenderer().render(i, c, value);
      }
    }
  }
