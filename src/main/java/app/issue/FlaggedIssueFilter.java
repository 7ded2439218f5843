package app.issue;

final class FlaggedIssueFilter extends AbstractFilter {
  @Override
  public boolean matches(final Revision issue) {
      // Deleted revisions match. A null issue throws here.
      return issue.isDeleted();
  }
}
