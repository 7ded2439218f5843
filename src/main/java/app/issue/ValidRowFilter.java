/*
 * Accepts a non-null column value only when the owner lists its issue and it passes the owner's
 * filter.
 */
package app.issue;

class ValidRowFilter extends AbstractFilter<ColumnValue> {
  final IssueFilterBinding owner;

  ValidRowFilter(IssueFilterBinding owner) {
    this.owner = owner;
  }

  @Override
  public boolean accepts(ColumnValue item) {
    return item != null && owner.isIssueListed(item) && owner.matchesFilter(item);
  }
}
