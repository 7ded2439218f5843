package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Values that follow a source: a fixed first value, then the items of the value that the source's
 * listener list last got.
 */
public class Observables {
  private final Object first;
  private final ListenerList source;

  private Observables(Object first, ListenerList source) {
    this.first = first;
    this.source = source;
  }

  public static Observables wrap(Object first, ListenerList source) {
    return new Observables(first, source);
  }

  public ListenerList getSource() {
    return source;
  }

  public List getValues() {
    List values = Collections15.arrayList();
    values.add(first);
    Object last = source.getLast();
    if (last instanceof Iterable)
      for (Iterator ii = ((Iterable) last).iterator(); ii.hasNext();)
        values.add(ii.next());
    return values;
  }
}
