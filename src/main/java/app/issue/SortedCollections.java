package app.issue;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * Views of item collections in the order of a comparator, read from the source when iterated.
 */
public class SortedCollections {
  public static ItemCollection sorted(Lifespan life, final ItemCollection source, final Comparator order) {
    return new ItemCollection() {
      public Iterator iterator() {
        List values = Collections15.arrayList();
        for (Iterator it = source.iterator(); it.hasNext();)
          values.add(it.next());
        Collections.sort(values, order);
        return values.iterator();
      }
    };
  }
}
