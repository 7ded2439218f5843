/*
 * Shows a list of work log records as a four-column table, with a text line below it. load copies
 * the records into the view's own list and tells the table to read them again. Each cell is given
 * the whole record, and the renderer for that column decides what to show. A delete action can be
 * bound to the Delete key, and getIssue reads the issue from the value source that setSource
 * supplies.
 */
package app.issue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.almworks.util.Collections15;

/**
 * The work log table of the issue view, with a line that sums it up.
 */
class WorklogView extends JPanel implements RecordLoader {
  private static final String[] COLUMNS = {"Date", "Author", "Time Spent", "Comment"};
  /**
   * The renderers match COLUMNS by position, so the third one shows the record's duration and the
   * fourth its comment; adding a column means adding to both arrays.
   */
  private static final CellRenderer[] RENDERERS = {new DateCellRenderer(), new TextCellRenderer(), new CellRenderer() {
    public void render(CellState state, CellCanvas canvas, Object value) {
      canvas.appendText(DurationFormat.format(((WorklogRecord) value).getDurationSeconds(), true));
    }
  }, new TruncatedSummaryRenderer()};

  /**
   * getRecords returns this same list, not a copy.
   */
  private final List records = Collections15.arrayList();
  private final JLabel infoLabel = new JLabel();
  private final RecordsModel model = new RecordsModel();
  private final JTable table = new JTable(model);
  /**
   * This field is never null: it holds ValueSource.EMPTY until setSource replaces it.
   */
  private ValueSource source = ValueSource.EMPTY;

  WorklogView() {
    super(new BorderLayout());
    table.setDefaultRenderer(Object.class, new RecordRenderer());
    add(new JScrollPane(table), BorderLayout.CENTER);
    add(infoLabel, BorderLayout.SOUTH);
  }

  public List getRecords() {
    return records;
  }

  /**
   * The issue of the handle that the view follows, or null.
   */
  public Object getIssue() {
    return source.get(CreateRequest.KEY);
  }

  public void setSource(ValueSource source) {
    this.source = source;
  }

  public void setInfo(String info) {
    infoLabel.setText(info);
  }

  public void setDeleteAction(Action action) {
    // The "delete" name connects the key binding, which applies only while the table has focus, to
    // the action stored in the action map.
    table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DELETE"), "delete");
    table.getActionMap().put("delete", action);
  }

  /**
   * The records are copied, so the caller's list is not kept. fireTableDataChanged makes the table
   * read its row count and cells again.
   */
  public void load(List newRecords) {
    records.clear();
    records.addAll(newRecords);
    model.fireTableDataChanged();
  }

  public void clear() {
    load(Collections15.emptyList());
  }

  private class RecordsModel extends AbstractTableModel {
    public int getRowCount() {
      return records.size();
    }

    public int getColumnCount() {
      return COLUMNS.length;
    }

    public String getColumnName(int column) {
      return COLUMNS[column];
    }

    /**
     * The column is ignored because every cell holds the whole record.
     */
    public Object getValueAt(int row, int column) {
      return records.get(row);
    }
  }

  private static class RecordRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
      int row, int column)
    {
      CellCanvas canvas = new CellCanvas();
      CellState state = new CellState(selected, false, table.getForeground(), table.getBackground());
      // The view index is converted to a model index so that moved columns keep their renderers:
      // if the user drags Comment to the first place, view index 0 maps to model index 3.
      RENDERERS[table.convertColumnIndexToModel(column)].render(state, canvas, value);
      // The superclass call sets the canvas text and the selection colours; the font style from
      // the canvas is applied after that call.
      super.getTableCellRendererComponent(table, canvas.getText(), selected, focused, row, column);
      setFont(getFont().deriveFont(canvas.getFontStyle()));
      return this;
    }
  }
}
