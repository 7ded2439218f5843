package app.issue;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * A condition on items: accepts tells whether one item meets it, filter keeps the items that do.
 */
public abstract class AbstractFilter<T> {
  private static final AbstractFilter ALWAYS = new AbstractFilter() {
    public boolean accepts(Object item) {
      return true;
    }
  };

  public abstract boolean accepts(T item);

  /**
   * The accepted items, in their order; null gives an empty list.
   */
  public List<T> filter(Collection<? extends T> items) {
    List<T> result = Collections15.arrayList();
    if (items != null) {
      for (T item : items) {
        if (accepts(item))
          result.add(item);
      }
    }
    return result;
  }

  /**
   * The accepted items first, the others second, each in their order.
   */
  public ComponentPair<List<T>, List<T>> split(Collection<? extends T> items) {
    List<T> accepted = Collections15.arrayList();
    List<T> rejected = Collections15.arrayList();
    if (items != null) {
      for (T item : items)
        (accepts(item) ? accepted : rejected).add(item);
    }
    return ComponentPair.of(accepted, rejected);
  }

  /**
   * True when some of the items is accepted.
   */
  public boolean hasConflicts(Collection<? extends T> items) {
    if (items != null) {
      for (T item : items) {
        if (accepts(item))
          return true;
      }
    }
    return false;
  }

  /**
   * Accepts exactly the items this filter rejects.
   */
  public AbstractFilter<T> negate() {
    final AbstractFilter<T> filter = this;
    return new AbstractFilter<T>() {
      public boolean accepts(T item) {
        return !filter.accepts(item);
      }

      public AbstractFilter<T> negate() {
        return filter;
      }
    };
  }

  /**
   * Accepts every item.
   */
  public static AbstractFilter empty() {
    return ALWAYS;
  }

  /**
   * Accepts the items that both filters accept.
   */
  public static AbstractFilter combine(final AbstractFilter first, final AbstractFilter second) {
    return new AbstractFilter() {
      public boolean accepts(Object item) {
        return first.accepts(item) && second.accepts(item);
      }
    };
  }

  /**
   * Accepts the non-null instances of the class.
   */
  public static <T> AbstractFilter<T> instancesOf(final Class<? extends T> c) {
    return new AbstractFilter<T>() {
      public boolean accepts(T item) {
        return c.isInstance(item);
      }
    };
  }
}
