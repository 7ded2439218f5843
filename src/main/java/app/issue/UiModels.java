package app.issue;

import java.util.Arrays;
import java.util.List;

import javax.swing.ListModel;

/**
 * Renderers and list models for the lists of the dialogs.
 */
public class UiModels {
  /**
   * Draws the columns one after another, separated by a space; columns that draw nothing are
   * skipped.
   */
  public static CellRenderer combine(final ColumnRenderer[] columns) {
    return new CellRenderer() {
      public void render(CellState state, CellCanvas canvas, Object value) {
        for (int i = 0; i < columns.length; i++) {
          CellCanvas column = new CellCanvas();
          columns[i].render(state, column, value);
          if (column.getText().length() == 0)
            continue;
          if (canvas.getText().length() > 0)
            canvas.appendText(" ");
          canvas.appendText(column.getText());
        }
      }
    };
  }

  public static ListModel fromList(List items) {
    return ListModels.fromCollection(items);
  }

  public static ListModel fromArray(Object[] items) {
    return ListModels.fromCollection(Arrays.asList(items));
  }
}
