package app.issue;

import java.util.Comparator;

/**
 * Orders rows by the text of an exported column, ignoring case; a row without a value comes first.
 */
public class ExportColumnComparator implements Comparator {
  private final Object accessor;

  public ExportColumnComparator(Object accessor) {
    this.accessor = accessor;
  }

  public int compare(Object row1, Object row2) {
    Object v1 = ColumnFactory.readValue(accessor, row1);
    Object v2 = ColumnFactory.readValue(accessor, row2);
    if (v1 == null || v2 == null)
      return Comparisons.compareNullable(v1, v2, true);
    return String.valueOf(v1).compareToIgnoreCase(String.valueOf(v2));
  }
}
