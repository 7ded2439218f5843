/*
 * Accepts exactly the revisions whose isDeleted reports true.
 */
package app.issue;

final class FlaggedIssueFilter extends AbstractFilter<Revision> {
  @Override
  public boolean accepts(final Revision issue) {
      return issue.isDeleted();
  }
}
