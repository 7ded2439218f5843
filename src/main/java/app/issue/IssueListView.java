package app.issue;

import javax.swing.ListModel;

/**
 * A list of issues that shows each issue by columns, such as its key and its summary.
 */
public class IssueListView extends HintedList {
  /**
   * The columns (ColumnRenderer) that each row shows, one after another.
   */
  public void setColumns(ListModel columns) {
    ColumnRenderer[] renderers = new ColumnRenderer[columns.getSize()];
    for (int i = 0; i < renderers.length; i++)
      renderers[i] = (ColumnRenderer) columns.getElementAt(i);
    setRenderer(UiModels.combine(renderers));
  }

  public void setItems(ListModel items) {
    setModel(items);
  }

  public void setReadOnly() {
    makeReadOnly();
  }
}
