package app.issue;

import javax.swing.table.TableColumn;

/**
 * Sets up a table column when the table makes it, such as its widths.
 */
public interface ColumnConfigurer {
  void configureColumn(int index, TableColumn column);
}
