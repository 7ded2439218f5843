package app.issue;

/**
 * The host's part: the comments field of an issue's edit, selected as the issue view offers it to
 * the merge actions. A merge's result is stored into the edit, written into the issue's local
 * version, and the server's version becomes the base of the local edits.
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
    ((IssueSource) edit.getConnection()).getFieldContext().comments.getMerger().storeMerged(getField(), edit.getHandle(), model);
    edit.commit(factory);
    ((StoreItem) edit.getIssue().getFieldValue()).rebase(factory.openSession(), true);
  }
}
