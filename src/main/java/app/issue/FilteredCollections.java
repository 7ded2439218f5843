package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * Views of item collections that keep the items a filter accepts, read from the source when
 * iterated.
 */
public class FilteredCollections {
  public static ItemCollection filter(Lifespan life, final ItemCollection source, final AbstractFilter filter) {
    return new ItemCollection() {
      public Iterator iterator() {
        List values = Collections15.arrayList();
        for (Iterator it = source.iterator(); it.hasNext();)
          values.add(it.next());
        return filter.filter(values).iterator();
      }
    };
  }
}
