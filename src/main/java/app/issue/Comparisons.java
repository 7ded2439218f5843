package app.issue;

public class Comparisons {
  /**
   * Orders values with null before the others when nullsFirst is set, after them otherwise; two
   * values that are not null compare by their natural order.
   */
  public static int compareNullable(Object a, Object b, boolean nullsFirst) {
    if (a == null || b == null)
      return a == b ? 0 : (a == null) == nullsFirst ? -1 : 1;
    return ((Comparable) a).compareTo(b);
  }
}
