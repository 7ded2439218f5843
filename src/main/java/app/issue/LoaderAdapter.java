package app.issue;

import java.util.Comparator;

import org.almworks.util.detach.Lifespan;

/**
 * Loaders whose values are filtered and ordered on their way to a column.
 */
class LoaderAdapter implements ValueLoader {
  final ValueLoader loader;
  final AbstractFilter filter;
  final Comparator comparator;

  private LoaderAdapter(ValueLoader loader, AbstractFilter filter, Comparator comparator) {
    this.loader = loader;
    this.filter = filter;
    this.comparator = comparator;
  }

  /**
   * The loader's values that the filter accepts, in the comparator's order; the loader itself when
   * there is neither, or when the lifespan has ended.
   */
  public static ValueLoader wrap(Lifespan life, ValueLoader loader, AbstractFilter filter, Comparator comparator) {
    if (life.isEnded() || (filter == null && comparator == null))
      return loader;
    return new LoaderAdapter(loader, filter, comparator);
  }

  public String toString() {
    return "adapted(" + loader + ')';
  }
}
