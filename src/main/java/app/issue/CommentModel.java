package app.issue;

/**
 * The comment text being resolved in the merge editor; it is cleared when another conflict is
 * shown.
 */
class CommentModel extends ValueModel {
  CommentModel() {
    super(null, null);
  }

  public void reset() {
    setValue(null);
  }
}
