/*
 * Fills the empty slots of results. For each one it stores the matching comment from items into a
 * new sink of a single session, then commits the session once. Slots that already hold a value are
 * skipped. An InterruptedException ends the loop, skips the commit and is stored in errors[0].
 */
package app.issue;

import java.util.List;

class ParallelFetchTask implements Task {
  final int count;
  final Artifact[] results;
  final IssueProvider request;
  final List items;
  final InterruptedException[] errors;
  final CommentsField2 owner;
  final ArtifactSink issue;

  ParallelFetchTask(CommentsField2 owner, ArtifactSink issue, int count, Artifact[] comments, IssueProvider request, List items, InterruptedException[] excs) {
    this.owner = owner;
    this.issue = issue;
    this.count = count;
    this.results = comments;
    this.request = request;
    this.items = items;
    this.errors = excs;
  }

  public void execute() {
    try {
      IssueSession issueSession = owner.owner.commandFactory.createSession();
      // items and results must each have at least count entries, and each item is cast to
      // ChangeAuthorInfo.
      for (int i = 0; i < count; i++) {
        if (results[i] != null) {
          continue;
        }
        ArtifactSink sink = issueSession.createSink();
        sink.set(IssueAttributes.TYPE, owner.owner.type);
        sink.set(IssueAttributes.ISSUE, issue);
        sink.set(IssueAttributes.CONNECTION, issue.get(IssueAttributes.CONNECTION));
        owner.storeComment(sink, (ChangeAuthorInfo) items.get(i), request);
        // The slot receives the new sink's field value, so the caller's array reflects which
        // comments were created.
        results[i] = sink.getFieldValue();
      }
      issueSession.commit();
    } catch (InterruptedException e) {
      this.errors[0] = e;
    }
  }
}
