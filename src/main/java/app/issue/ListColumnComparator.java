package app.issue;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Orders rows by a list column: element by element by their text, a shorter list before a longer
 * one that starts the same; a row without a list comes first.
 */
public class ListColumnComparator implements Comparator {
  private final Object accessor;

  public ListColumnComparator(Object accessor) {
    this.accessor = accessor;
  }

  public int compare(Object row1, Object row2) {
    List l1 = (List) ColumnFactory.readValue(accessor, row1);
    List l2 = (List) ColumnFactory.readValue(accessor, row2);
    if (l1 == null || l2 == null)
      return Comparisons.compareNullable(l1, l2, true);
    Iterator i1 = l1.iterator();
    Iterator i2 = l2.iterator();
    while (i1.hasNext() && i2.hasNext()) {
      int c = String.valueOf(i1.next()).compareTo(String.valueOf(i2.next()));
      if (c != 0)
        return c;
    }
    return Boolean.compare(i1.hasNext(), i2.hasNext());
  }
}
