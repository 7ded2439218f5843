package app.issue;

/**
 * Tests whether a link applies to a pair of values, then applies it through the client.
 */
interface LinkVisitor {
  boolean matches(ArtifactValue fields, ArtifactValue currentValue);
  void apply(JiraClient client, IssueLoadListener listener, Progress progress);
}
