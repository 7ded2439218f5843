package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

/**
 * Converts a value of one kind into a value of another, one by one or a whole collection at once.
 */
public abstract class FieldSetSource<D, R> {
  private static final FieldSetSource IDENTITY = new FieldSetSource() {
    public Object convert(Object value) {
      return value;
    }
  };

  public abstract R convert(D value);

  /**
   * The converted values in the order of values; null gives an empty list.
   */
  public List<R> collectList(Collection<? extends D> values) {
    if (values == null)
      return Collections.emptyList();
    List<R> result = Collections15.arrayList(values.size());
    for (Iterator<? extends D> it = values.iterator(); it.hasNext();)
      result.add(convert(it.next()));
    return result;
  }

  public List<R> collectList(D[] values) {
    if (values == null)
      return Collections.emptyList();
    List<R> result = Collections15.arrayList(values.length);
    for (D value : values)
      result.add(convert(value));
    return result;
  }

  /**
   * The first of the items that converts to value; null when there is none.
   */
  public D find(Collection<? extends D> items, R value) {
    for (D item : items) {
      if (Util.equals(convert(item), value))
        return item;
    }
    return null;
  }

  /**
   * Returns every value unchanged.
   */
  public static FieldSetSource getDefault() {
    return IDENTITY;
  }
}
