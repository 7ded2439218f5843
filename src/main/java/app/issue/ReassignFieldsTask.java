/*
 * Task that fills the missing end of each given link with the target issue and commits all changes
 * together in one session.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

class ReassignFieldsTask implements Task {
  final IssueProvider context;
  final List issues;
  final ArtifactSink target;
  final IssueLinkField owner;

  ReassignFieldsTask(IssueLinkField owner, IssueProvider context, List issues, ArtifactSink target) {
    this.owner = owner;
    this.context = context;
    this.issues = issues;
    this.target = target;
  }

  public void execute() {
    Factory factory = (Factory)context.fetchValue(Factory.ROLE);
    IssueSession session = factory.openSession();
    for (Iterator iterator = issues.iterator(); iterator.hasNext();) {
      FieldValue v = (FieldValue) iterator.next();
      // Each link value gets its own sink in the shared session, where the missing side is
      // written.
      ArtifactSink record = session.getSink(v, Flags.DEFAULT);
      Artifact source = owner.issueModel.getSourceIssue(v);
      Artifact v2 = owner.issueModel.getTargetIssue(v);
      // Every link must have at least one end set; when both ends are set, one of them is expected
      // to match the target already.
      assert source == null || v2 == null || FieldUtils.matchesTarget(source, target) || FieldUtils.matchesTarget(v2, target) : v;
      assert source != null || v2 != null : v;
      // Only an empty side is written: a missing source is set to the target, otherwise a missing
      // target is. A link with both ends set is left unchanged.
      if (source == null)
        owner.issueModel.sourceMap.setValue(record, target);
      else if (v2 == null)
        owner.issueModel.targetMap.setValue(record, target);
    }
    session.commit();
  }
}
