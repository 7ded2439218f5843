package app.issue;

/**
 * Counts the items that a row keeps under a field, through the columns builder.
 */
class ItemCounter {
  final IssueColumnsBuilder owner;

  ItemCounter(IssueColumnsBuilder owner) {
    this.owner = owner;
  }

  public int count(IssueRecord row, FilterOperator field) {
    return owner.countItems(row, field);
  }
}
