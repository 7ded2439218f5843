/*
 * Shows the parent key of the issue's session. Nothing is drawn when there is none, and "<new>" is
 * drawn for an empty key.
 */
package app.issue;

final class KeyCellRenderer implements CellRenderer<Issue> {
  @Override
  public void render(CellState tableContext, CellCanvas constructor, Issue fields) {
    String label = ParentTaskUtil.getParentKey(fields.getSessionContext());
    if(label == null)
      return;
    if(label.length() == 0)
      label = "<new>";
    constructor.appendText(label);
  }
}
