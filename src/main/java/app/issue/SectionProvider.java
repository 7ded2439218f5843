package app.issue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Gives the columns of one section of the issue table. Subclasses add their columns in populate,
 * each with a position; the columns come out ordered by position, then by the order they were
 * added.
 */
abstract class SectionProvider {
  private final String id;
  private final String name;
  private final List entries = Collections15.arrayList();

  protected SectionProvider(String id, String name) {
    this.id = id;
    this.name = name;
  }

  protected abstract void populate(ColumnSet columns);

  /**
   * The section has no columns of its own beyond those that populate adds.
   */
  protected void addDefaults(ColumnSet columns) {
  }

  protected void addColumn(ColumnSet columns, ColumnDescriptor column, int position) {
    entries.add(ComponentPair.of(Integer.valueOf(position), column));
  }

  /**
   * Populates the section for the given editors and returns its columns in position order.
   */
  public List getColumns(ColumnSet columns) {
    entries.clear();
    populate(columns);
    List sorted = Collections15.arrayList(entries);
    Collections.sort(sorted, new Comparator() {
      public int compare(Object a, Object b) {
        return ((Integer) ((ComponentPair) a).getFirst()).compareTo((Integer) ((ComponentPair) b).getFirst());
      }
    });
    List result = Collections15.arrayList();
    for (int i = 0; i < sorted.size(); i++)
      result.add(((ComponentPair) sorted.get(i)).getSecond());
    return result;
  }
}
