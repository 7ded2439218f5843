/*
 * Opens a session, applies resolutions to the entries into a new list, renumbers those from
 * startIndex, then commits; if a step throws, the commit is skipped.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

class TaskRunnable implements Task {
  final CommentMerger merger;
  final List entries;
  final int startIndex;

  TaskRunnable(CommentMerger merger, List entries, int startIndex) {
    this.merger = merger;
    this.entries = entries;
    this.startIndex = startIndex;
  }

  public void execute() {
    IssueSession session = merger.owner.commandFactory.openSession();
    List sink = Collections15.arrayList();
    merger.applyResolutions(session, entries, sink);
    merger.renumberComments(sink, startIndex);
    session.commit();
  }
}
