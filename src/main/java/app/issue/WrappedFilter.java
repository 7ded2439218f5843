package app.issue;

/**
 * A filter that stands for another one, its inner filter, with something added around it.
 */
public class WrappedFilter implements FilterResult {
  private final FilterResult inner;

  public WrappedFilter(FilterResult inner) {
    this.inner = inner;
  }

  public FilterResult getInner() {
    return inner;
  }

  public String toString() {
    return "wrapped(" + inner + ")";
  }
}
