/*
 * Cells are added column by column, and a row index picks the same position in every column, so
 * the layout and the preferred size both read the cell lists at draw time rather than caching
 * sizes.
 */
package app.issue;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Lays components out in columns of cells; the cells of one row line up across the columns. A
 * column is as wide as its widest cell, except the last, which takes the rest of the width; a row
 * is as high as its highest cell.
 */
public class GridBuilder {
  private final List<Column> columns = Collections15.arrayList();
  private int hgap;
  private int vgap;

  public void setGaps(int hgap, int vgap) {
    this.hgap = hgap;
    this.vgap = vgap;
  }

  public Column addColumn() {
    Column column = new Column();
    columns.add(column);
    return column;
  }

  public Column column(int index) {
    return columns.get(index);
  }

  /**
   * A column may hold fewer cells than others, so the row count is that of the longest column.
   */
  private int rowCount() {
    int rows = 0;
    for (Column column : columns)
      rows = Math.max(rows, column.cells.size());
    return rows;
  }

  private int columnWidth(int index) {
    int width = 0;
    for (Cell cell : columns.get(index).cells)
      width = Math.max(width, cell.getPreferredSize().width);
    return width;
  }

  private int rowHeight(int row) {
    int height = 0;
    for (Column column : columns) {
      if (row < column.cells.size())
        height = Math.max(height, column.cells.get(row).getPreferredSize().height);
    }
    return height;
  }

  /**
   * Gaps fall only between columns and rows: widths 50 and 100 with hgap 5 give 155.
   */
  public Dimension getPreferredSize() {
    int width = 0;
    for (int i = 0; i < columns.size(); i++)
      width += columnWidth(i) + (i > 0 ? hgap : 0);
    int height = 0;
    int rows = rowCount();
    for (int r = 0; r < rows; r++)
      height += rowHeight(r) + (r > 0 ? vgap : 0);
    return new Dimension(width, height);
  }

  /**
   * Each column first gets its preferred width; the last then gains or loses the difference
   * between the target width and the width used. With widths 50 and 100, hgap 5 and a target 200
   * wide, used is 155 and the last column becomes 145. It is never narrower than 0.
   */
  public void layout(PanelTarget target) {
    int[] widths = new int[columns.size()];
    int used = 0;
    for (int i = 0; i < widths.length; i++) {
      widths[i] = columnWidth(i);
      used += widths[i] + (i > 0 ? hgap : 0);
    }
    if (widths.length > 0)
      widths[widths.length - 1] = Math.max(0, widths[widths.length - 1] + target.getWidth() - used);
    int y = target.getY();
    int rows = rowCount();
    for (int r = 0; r < rows; r++) {
      int height = rowHeight(r);
      int x = target.getX();
      for (int i = 0; i < widths.length; i++) {
        List<Cell> cells = columns.get(i).cells;
        // A row beyond a short column, or a cell with no component, is skipped, but x still
        // advances by the column's width and gap so the later columns stay aligned.
        if (r < cells.size() && cells.get(r).component != null)
          cells.get(r).component.setBounds(x, y, widths[i], height);
        x += widths[i] + hgap;
      }
      y += height + vgap;
    }
  }

  public static class Column {
    private final List<Cell> cells = Collections15.arrayList();
    private boolean complete;

    public Cell newCell() {
      // The assertion only runs when assertions are enabled; otherwise a cell can still be added
      // after complete.
      assert !complete;
      Cell cell = new Cell();
      cells.add(cell);
      return cell;
    }

    /**
     * No cell is added after this.
     */
    public void complete() {
      complete = true;
    }
  }

  public static class Cell {
    private Component component;

    public void setComponent(Component component) {
      this.component = component;
    }

    Dimension getPreferredSize() {
      // An empty or hidden cell counts as 0 by 0, so it adds nothing to its row's height or its
      // column's width, though the gaps around it remain.
      return component == null || !component.isVisible() ? new Dimension(0, 0) : component.getPreferredSize();
    }
  }
}
