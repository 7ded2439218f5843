package app.issue;

final class NonNullIssueFilter extends AbstractFilter {
  @Override
  public boolean matches(Revision           item) {
    // Null items never match. A non-null item matches only when it has links.
    return item != null && item.hasLinks();
  }
}
