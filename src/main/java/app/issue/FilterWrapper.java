package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * A search filter node whose condition may be replaced while it is in use: the rows of the base
 * filter that the current condition accepts.
 */
public class FilterWrapper implements FilterResult {
  private final FilterResult base;
  private volatile AbstractFilter filter;

  private FilterWrapper(FilterResult base, AbstractFilter filter) {
    this.base = base;
    this.filter = filter;
  }

  /**
   * The condition is meant to be replaced only while life lasts.
   */
  public static FilterWrapper create(Lifespan life, FilterResult base, AbstractFilter filter) {
    return new FilterWrapper(base, filter);
  }

  public void setFilter(AbstractFilter filter) {
    this.filter = filter;
  }

  public FilterResult getBase() {
    return base;
  }

  public boolean accepts(Object row) {
    return filter.accepts(row);
  }
}
