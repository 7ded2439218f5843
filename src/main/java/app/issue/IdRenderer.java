package app.issue;

/**
 * Draws the id column of a links tree: the name of the root, the name of a group, or the key of a
 * link's issue.
 */
class IdRenderer implements CellRenderer {
  public void render(CellState state, CellCanvas canvas, Object value) {
    if (value instanceof String[])
      canvas.appendText(((String[]) value)[0]);
    else if (value instanceof String)
      canvas.appendText((String) value);
    else if (value instanceof ItemDescriptor)
      canvas.appendText(((ItemDescriptor) value).getKey());
  }
}
