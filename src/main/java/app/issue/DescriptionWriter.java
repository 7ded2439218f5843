/*
 * A client step that loads nothing and, at cleanup, builds a URL from the source's items plus a
 * reset part, prefixes the issue navigator URL, and stores the result back on the source.
 */
package app.issue;

class DescriptionWriter extends JiraClientBase {
  private final QueryUrlRequest source;

  public DescriptionWriter(ProjectContext context, QueryUrlRequest source) {
    super(context, source.getContext(), false);
    this.source = source;
  }

  @Override
  protected void performLoad() {
    // no loading for writer
  }

  @Override
  protected void performCleanup() {
    StringBuilder result = new StringBuilder();
    RssQueryBuilder.appendIssues(result, source.getItems());
    RssQueryBuilder.appendReset(result);
    // The navigator URL is inserted at index 0 after the other parts are appended, so it ends up
    // as the prefix.
    result.insert(0, getIssueNavigatorUrl());
    source.setUrl(result.toString());
  }
}
