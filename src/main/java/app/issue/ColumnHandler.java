package app.issue;

/**
 * Narrows the items of the paged columns that the columns builder shares it with, by the issue
 * fields it was made for.
 */
class ColumnHandler implements ItemFilter {
  final IssueColumnsBuilder owner;
  final IssueFields fields;

  ColumnHandler(IssueColumnsBuilder owner, IssueFields fields) {
    this.owner = owner;
    this.fields = fields;
  }
}
