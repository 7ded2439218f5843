package app.issue;

/**
 * The host's part: the comments field of an issue, selected as the issue view offers it to the
 * merge actions. A merge's result is stored into an edit of the issue's local version and written
 * there, and the server's version becomes the base of the local edits.
 */
class CommentFieldSelection implements FieldSelection {
  private final IssueEdit edit;
  private final Factory factory;

  CommentFieldSelection(IssueEdit edit, Factory factory) {
    this.edit = edit;
    this.factory = factory;
  }

  public FilterOperator getField() {
    return ((IssueSource) edit.getConnection()).getFieldContext().getFieldSet().newComment;
  }

  public void apply(SessionContext model) {
    IssueSource source = (IssueSource) edit.getConnection();
    IssueEdit local = new IssueEdit(new ListedIssue(edit.getIssue().getFieldValue().getState(true), source));
    source.getFieldContext().comments.getMerger().storeMerged(getField(), local.getHandle(), model);
    local.commit(factory);
    ((StoreItem) edit.getIssue().getFieldValue()).rebase(factory.openSession(), true);
  }
}
