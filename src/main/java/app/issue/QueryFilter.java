/*
 * Filter item that accepts every node when its query is null; otherwise it accepts only a non-null
 * node whose value QueryMatcher matches against the query.
 */
package app.issue;

class QueryFilter extends FilterItem {
  final FieldValue query;
  final TreeLayoutFactory owner;

  QueryFilter(TreeLayoutFactory owner, String text, LinkedIssueResolver icon, String mnemonic, FieldValue query) {
    super(text, icon, mnemonic);
    this.owner = owner;
    this.query = query;
  }

  public boolean accepts(FilterNode filter) {
    return query == null || filter != null && QueryMatcher.matches(query, filter.getValue());
  }
}
