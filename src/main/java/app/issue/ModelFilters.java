/*
 * Builds derived field value lists that follow a source model. sorted and filtered each supply a
 * conversion of the source's value list. follow creates the result model, fills it once, and then
 * recomputes it from the whole source list on every change the source reports while the lifespan
 * lasts.
 */
package app.issue;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * Views of a field's value list that follow their source while a lifespan lasts.
 */
class ModelFilters {
  /**
   * The source's values ordered by the comparators, the first one deciding first.
   */
  public static FieldListModel sorted(Lifespan life, final FieldListModel source, final List sorters) {
    return follow(life, source, new FieldSetSource<List, List>() {
      public List convert(List values) {
        List result = Collections15.arrayList(values);
        Collections.sort(result, new Comparator() {
          public int compare(Object a, Object b) {
            // Comparators are tried in list order and the first nonzero answer decides; for
            // example, with priority then key, two values of equal priority are ordered by key.
            for (Iterator ii = sorters.iterator(); ii.hasNext();) {
              int c = ((Comparator) ii.next()).compare(a, b);
              if (c != 0)
                return c;
            }
            // When every comparator ties, or the list is empty, the values count as equal;
            // Collections.sort is stable, so such values keep their source order.
            return 0;
          }
        });
        return result;
      }
    });
  }

  /**
   * The source's values that every filter accepts.
   */
  public static FieldListModel filtered(Lifespan life, final FieldListModel source, final List filters) {
    return follow(life, source, new FieldSetSource<List, List>() {
      public List convert(List values) {
        // Each filter works on the previous filter's output, so what remains has passed all of
        // them; with no filters, the source's list is returned as it came.
        for (Iterator ii = filters.iterator(); ii.hasNext();)
          values = ((AbstractFilter) ii.next()).filter(values);
        return values;
      }
    });
  }

  private static FieldListModel follow(Lifespan life, final FieldListModel source, final FieldSetSource<List, List> view) {
    final FieldListModel result = new FieldListModel();
    Refreshable update = new Refreshable() {
      public void refresh() {
        result.setValues(view.convert(source.getValues()));
      }
    };
    // The result is filled before listening starts, so it holds values at once rather than only
    // after the source's first change.
    update.refresh();
    source.addChangeListener(life, update);
    return result;
  }
}
