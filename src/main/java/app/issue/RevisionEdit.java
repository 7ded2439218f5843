package app.issue;

/**
 * An edit of a comment revision: the revision, its new text and its new visibility.
 */
class RevisionEdit extends ValueTriple {
  private RevisionEdit(Revision revision, String text, ColumnValue visibility) {
    super(revision, text, visibility);
  }

  public static RevisionEdit create(Revision revision, String text, ColumnValue visibility) {
    return new RevisionEdit(revision, text, visibility);
  }
}
