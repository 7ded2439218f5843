package app.issue;

/**
 * How a sync job gets its issues: apply loads them through the client into the listener, and
 * matches tells whether an updated issue, compared with its previous value, needs a full download.
 */
interface LinkVisitor {
  boolean matches(ArtifactValue fields, ArtifactValue currentValue);
  void apply(JiraClient client, IssueLoadListener listener, Progress progress);
}
