package app.issue;

import java.util.Comparator;

/**
 * A column that shows a count for each row as a text, sorted in the given order.
 */
class CountColumn implements ColumnDescriptor {
  final IssueColumnsBuilder owner;
  final String id;
  final String name;
  private final Text text;
  final Comparator order;
  final ColumnBuilder source;

  CountColumn(IssueColumnsBuilder owner, String id, String name, Text text, Comparator order, ColumnBuilder source) {
    this.owner = owner;
    this.id = id;
    this.name = name;
    this.text = text;
    this.order = order;
    this.source = source;
  }

  public String getText(IssueRecord row) {
    return text.getText(row);
  }
}
