/*
 * Opens an issue session, gets its local sink for the stored field value, and asks the context's
 * link manager to update that sink from the item list, passing the direction and issue store, then
 * commits the session.
 */
package app.issue;

import java.util.List;

import org.almworks.util.RuntimeInterruptedException;

class ListTask implements Task {
  final Factory      session;
  final List         items;
  final LinkDirection   options;
  final IssueStore        progress;
  final FieldValue folder;
  final IssueFieldContext   exporter;

  final CreateLinkAction scope;

  ListTask(CreateLinkAction scope1, Factory session1, FieldValue fieldValue1, IssueFieldContext context1, List items1, LinkDirection options1,
    IssueStore progress1)
  {
    this.scope = scope1;
    this.session = session1; this.folder = fieldValue1;
    this.exporter = context1; this.items = items1; this.options = options1;
    this.progress = progress1;
  }

  public void execute() {
    IssueSession issueSession = session.openSession();
    ArtifactSink copy = issueSession.getSink(folder, Flags.LOCAL);
    try {
      // lets the catch below compile; the call may throw InterruptedException without declaring it
      if (false) {
        throw (InterruptedException) null;
      }
      exporter.linkManager.updateFromList(copy, items, options, progress);
    } catch (InterruptedException e) {
      // An interruption is rethrown unchecked, so execute keeps a signature without checked
      // exceptions and the commit below is skipped.
      throw new RuntimeInterruptedException(e);
    }
    // This is reached only when the list update completes without throwing.
    issueSession.commit();
  }
}
