/*
 * Accepts only non-null revisions that report having links.
 */
package app.issue;

final class NonNullIssueFilter extends AbstractFilter<Revision> {
  @Override
  public boolean accepts(Revision           item) {
    return item != null && item.hasLinks();
  }
}
