package app.issue;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Makes the columns of an issue table and keeps those added to it, in order.
 */
public class ColumnFactory {
  private final List<ColumnDescriptor> columns = Collections15.arrayList();
  private ColumnDescriptor parentColumn;

  /**
   * Sets the key of the column's values; returns the builder.
   */
  protected ColumnBuilder initColumn(ColumnBuilder column, Artifact key) {
    return column.setKey(key);
  }

  public void addColumn(ColumnDescriptor column) {
    columns.add(column);
  }

  public void addColumn(ColumnBuilder column) {
    addColumn(column.build());
  }

  /**
   * Adds the column that keeps sub-tasks under their parents; the sorter orders by it first.
   */
  public void addWithParent(ColumnDescriptor column) {
    addColumn(column);
    parentColumn = column;
  }

  /**
   * Adds the column made of the part, a column builder or the setup of what the column shows,
   * configured by config; returns the column's builder.
   */
  public ColumnBuilder createWithConfig(Object part, Object config) {
    ColumnBuilder column = part instanceof ColumnBuilder ? (ColumnBuilder) part : ColumnBuilder.create().setRenderer(part);
    column.setConfigurer(config);
    addColumn(column.build());
    return column;
  }

  /**
   * Adds the group of columns that the part makes.
   */
  public ColumnGroup createWithConfig(ColumnBuilderPart part, Object config) {
    ColumnGroup group = new ColumnGroup(part, config);
    addColumn(group);
    return group;
  }

  /**
   * The column as a date field of the issue field set, under the column's id and name.
   */
  public DateOperator asColumn(ColumnBuilder column) {
    FilterOperator field = column.build();
    return new DateOperator(field.getFieldKey(), field.getName());
  }

  /**
   * The order of rows by the columns added so far: by the first column that has a comparator, then
   * by the next.
   */
  public Comparator getComparator() {
    final List comparators = Collections15.arrayList();
    for (ColumnDescriptor column : columns)
      if (column instanceof ColumnBuilder.BuiltColumn && ((ColumnBuilder.BuiltColumn) column).get("comparator") != null)
        comparators.add(((ColumnBuilder.BuiltColumn) column).get("comparator"));
    return new Comparator() {
      public int compare(Object row1, Object row2) {
        for (Iterator ii = comparators.iterator(); ii.hasNext();) {
          int c = ((Comparator) ii.next()).compare(row1, row2);
          if (c != 0)
            return c;
        }
        return 0;
      }
    };
  }

  /**
   * The columns that the rows can be filtered by: all of them, in order.
   */
  public List getFilter() {
    return getBaseColumns();
  }

  /**
   * The comparator of each sortable column by its id; the parent column's, when there is one,
   * under the null id.
   */
  public Map getSorter() {
    Map sorters = Collections15.linkedHashMap();
    if (parentColumn instanceof ColumnBuilder.BuiltColumn)
      sorters.put(null, ((ColumnBuilder.BuiltColumn) parentColumn).get("comparator"));
    for (ColumnDescriptor column : columns)
      if (column instanceof ColumnBuilder.BuiltColumn && ((ColumnBuilder.BuiltColumn) column).get("comparator") != null)
        sorters.put(((ColumnBuilder.BuiltColumn) column).get("id"), ((ColumnBuilder.BuiltColumn) column).get("comparator"));
    return sorters;
  }

  /**
   * The value that a column with the given value accessor shows for a row, a stored issue
   * version: the value under the accessor's key, or its list.
   */
  static Object readValue(Object accessor, Object row) {
    if (!(row instanceof ArtifactValue))
      return null;
    if (accessor instanceof ListValueSetup)
      return ((ArtifactValue) row).get(((ListValueSetup) accessor).getListKey());
    if (accessor instanceof ComponentPair)
      return ((ArtifactValue) row).get(((ComponentPair) accessor).getFirst());
    return null;
  }

  public List getBaseColumns() {
    return Collections15.arrayList(columns);
  }
}
