package app.issue;

/**
 * Joins search filters so that any one of them lets an item through.
 */
public class FilterResults {
  private FilterResults() {
  }

  public static FilterResult anyOf(FilterResult[] parts) {
    CompositeFilter result = new CompositeFilter();
    result.add(BoolOperator.OR);
    for (int i = 0; i < parts.length; i++)
      result.add(parts[i]);
    return result;
  }
}
