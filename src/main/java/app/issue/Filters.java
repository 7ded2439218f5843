package app.issue;

import java.util.List;

/**
 * Joins search filters and applies item filters to lists.
 */
public class Filters {
  private Filters() {
  }

  /**
   * A filter that holds all the parts.
   */
  public static FilterResult and(FilterResult[] parts) {
    CompositeFilter result = new CompositeFilter();
    result.add(BoolOperator.AND);
    for (int i = 0; i < parts.length; i++)
      result.add(parts[i]);
    return result;
  }

  public static FilterResult combine(FilterResult[] parts) {
    return and(parts);
  }

  /**
   * The values that the filter accepts, in their order.
   */
  public static List apply(AbstractFilter filter, List values) {
    return filter.filter(values);
  }
}
