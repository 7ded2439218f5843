/*
 * Reacts to the outcome of a delete-comment prompt: on success it drops the given revision of the
 * new comment for the handle, then deletes the item's value with the confirmed flag.
 */
package app.issue;

class ResultHandler implements Displayable {
  final IssueFieldSet fieldSet;
  final ObservableHandle handle;
  final Revision revision;
  final DeleteCommentAction deleteAction;

  ResultHandler(DeleteCommentAction deleteAction, IssueFieldSet fieldSet, ObservableHandle handle, Revision revision) {
    this.deleteAction = deleteAction;
    this.fieldSet = fieldSet;
    this.handle = handle;
    this.revision = revision;
  }

  public void onResult(boolean ok, String key, boolean confirmed, ResultItem item) {
    // A failed result leaves both the revision and the comment untouched.
    if (!ok) return;
    Revision.removeRevision(fieldSet.newComment, handle, revision);
    DeleteCommentAction.delete(item.getValue(), confirmed);
  }
}
