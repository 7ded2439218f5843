package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * Makes the columns of an issue table and keeps those added to it, in order.
 */
public class ColumnFactory {
  private final List<ColumnDescriptor> columns = Collections15.arrayList();

  /**
   * Sets the key of the column's values; returns the builder.
   */
  protected ColumnBuilder initColumn(ColumnBuilder column, Artifact key) {
    return column.setKey(key);
  }

  public void addColumn(ColumnDescriptor column) {
    columns.add(column);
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
