/*
 * Fills a sink with the source's project, the given context artifact and an active flag set to
 * true.
 */
package app.issue;

class ContextPopulator implements Consumer {
  final IssueFields source;
  final Artifact context;

  ContextPopulator(IssueFields source, Artifact context) {
    this.source = source;
    this.context = context;
  }

  public void accept(ArtifactSink sink) {
    sink.set(IssueAttributes.PROJECT, source.project);
    sink.set(IssueAttributes.CONTEXT, context);
    sink.set(IssueAttributes.ACTIVE, Boolean.TRUE);
  }
}
