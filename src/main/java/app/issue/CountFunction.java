package app.issue;

import java.util.function.Function;

/**
 * The number of items that a row keeps in a column's list.
 */
class CountFunction implements Function {
  final IssueColumnsBuilder owner;
  final ColumnBuilder column;

  CountFunction(IssueColumnsBuilder owner, ColumnBuilder column) {
    this.owner = owner;
    this.column = column;
  }

  public Object apply(Object row) {
    return Integer.valueOf(owner.countItems((IssueRecord) row, column.getType()));
  }
}
