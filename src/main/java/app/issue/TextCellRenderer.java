/*
 * Renders the issue key cell: the shared prefix, then the key's text; a null record draws nothing,
 * and a null key draws only the prefix.
 */
package app.issue;

final class TextCellRenderer implements CellRenderer<WorklogRecord> {
  @Override
  public void render(CellState renderer, CellCanvas fc, WorklogRecord value) {
    if (value == null)
      return;
    IssueWorklogModelImpl.renderPrefix(value, fc, renderer);
    FieldValue2 key = value.getIssue();
    if (key == null)
      return;
    fc.appendText(key.toString());
  }
}
