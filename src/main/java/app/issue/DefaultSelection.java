package app.issue;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.almworks.util.Collections15;

/**
 * A selection that is built up value by value: the selected items, and for each field its primary
 * and secondary values. Items of the store are ordered by id, other values by their text.
 */
public class DefaultSelection implements IssueSelection {
  private static final Comparator VALUE_ORDER = new Comparator() {
    public int compare(Object o1, Object o2) {
      if (o1 instanceof Artifact && o2 instanceof Artifact)
        return Artifact.ORDER.compare(o1, o2);
      return String.valueOf(o1).compareTo(String.valueOf(o2));
    }
  };

  private final Collection items = Collections15.arrayList();
  private final Map primary = Collections15.linkedHashMap();
  private final Map secondary = Collections15.linkedHashMap();

  public synchronized void addItem(Object item) {
    items.add(item);
  }

  public synchronized void addPrimary(Object field, Object value) {
    valuesOf(primary, field).add(value);
  }

  /**
   * The field's primary values become the given ones.
   */
  public synchronized void setPrimary(Object field, Collection values) {
    SortedSet set = valuesOf(primary, field);
    set.clear();
    set.addAll(values);
  }

  private static SortedSet valuesOf(Map map, Object field) {
    SortedSet set = (SortedSet) map.get(field);
    if (set == null) {
      set = new TreeSet(VALUE_ORDER);
      map.put(field, set);
    }
    return set;
  }

  public synchronized Collection getItems() {
    return Collections15.arrayList(items);
  }

  public synchronized SortedSet getPrimary(Object field) {
    SortedSet set = (SortedSet) primary.get(field);
    return set == null ? null : new TreeSet(set);
  }

  public synchronized SortedSet getSecondary(Object field) {
    SortedSet set = (SortedSet) secondary.get(field);
    return set == null ? null : new TreeSet(set);
  }

  public synchronized Collection getSelectedValues() {
    Collection values = Collections15.arrayList();
    for (Iterator ii = primary.values().iterator(); ii.hasNext();)
      values.addAll((Collection) ii.next());
    return values;
  }
}
