/*
 * Reloads one item with the REFRESH flag in a new session. TaskRunner runs the load before the
 * session is committed, so the commit sees the reloaded data.
 */
package app.issue;

class ReloadArtifactTask implements Task {
  final Factory context;
  final ArtifactValue artifact;
  final ReindexTask owner;

  ReloadArtifactTask(ReindexTask owner, Factory context, ArtifactValue artifact) {
    this.owner = owner;
    this.context = context;
    this.artifact = artifact;
  }

  public void execute() {
    IssueSession session = context.openSession();
    TaskRunner.run(session.load(artifact.getFieldValue(), Flags.REFRESH));
    session.commit();
  }
}
