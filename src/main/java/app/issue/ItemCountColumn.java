package app.issue;

import java.util.Comparator;

/**
 * A column of the number of items that each row keeps under a field, such as its comments.
 */
class ItemCountColumn implements ColumnDescriptor {
  final IssueColumnsBuilder owner;
  final String name;
  private final ItemCounter counter;
  final Comparator order;
  private final FilterOperator field;

  ItemCountColumn(IssueColumnsBuilder owner, String name, ItemCounter counter, Comparator order, FilterOperator field) {
    this.owner = owner;
    this.name = name;
    this.counter = counter;
    this.order = order;
    this.field = field;
  }

  public Object getValue(IssueRecord row) {
    return Integer.valueOf(counter.count(row, field));
  }
}
