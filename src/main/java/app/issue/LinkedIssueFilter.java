/*
 * Accepts a LinkDirection only when its getIssueType value equals filterValue according to
 * FieldUtils.equal.
 */
package app.issue;

class LinkedIssueFilter extends AbstractFilter<LinkDirection> {
  final Artifact filterValue;
  final LinkManager provider;

  LinkedIssueFilter(LinkManager linkProvider, Artifact filterValue) {
    super();
    this.provider = linkProvider;
    this.filterValue = filterValue;
  }

  @Override
  public boolean accepts(LinkDirection direction) {
    return FieldUtils.equal(direction.getIssueType(), this.filterValue);
  }
}
