package app.issue;

/**
 * Stands for a list column's item source in the column factory that made the column, so that the
 * column can be told apart by the source it follows.
 */
class SourceChangeHandler {
  final JiraQueryBuilder owner;
  final ItemSource source;

  SourceChangeHandler(JiraQueryBuilder owner, ItemSource source) {
    this.owner = owner;
    this.source = source;
  }
}
