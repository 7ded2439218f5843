package app.issue;

import java.util.Comparator;

/**
 * Groups the values of a field in a tree: the key of the node each value goes under, and the order
 * of the nodes.
 */
public interface TreeGrouping {
  StringKey toTreeKey(ColumnValue value);

  Comparator comparator();

  String getName();
}
