/*
 * Task that opens a session, creates a linked issue through the owning IssueLinkField, and commits
 * the session.
 */
package app.issue;

class CreateFieldTask implements Task {
  final Factory context;
  /**
   * One-element array used as an out-parameter: execute writes the created sink into slot 0 for
   * the caller to read afterwards.
   */
  final ArtifactSink[] result;
  final Artifact fieldKey;
  final ArtifactSink target;
  final IssueLinkField owner;

  CreateFieldTask(IssueLinkField owner, Factory context, ArtifactSink[] result, Artifact fieldKey, ArtifactSink target) {
    this.owner = owner;
    this.context = context;
    this.result = result;
    this.fieldKey = fieldKey;
    this.target = target;
  }

  public void execute() {
    IssueSession session = context.openSession();
    result[0] = owner.createLinkedIssue(session, null, fieldKey, target, owner.issueModel.sentinel);
    // The commit comes after creation, so the new issue is written within this same session.
    session.commit();
  }
}
