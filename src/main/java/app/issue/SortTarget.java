package app.issue;

import java.util.Comparator;

/**
 * A list that keeps its items sorted with the comparator it is given.
 */
public interface SortTarget {
  void setComparator(Comparator comparator);
}
