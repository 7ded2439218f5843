package app.issue;

/**
 * Whether the comment in the merge editor has an edit that is not saved yet: TRUE while one is
 * pending.
 */
class PendingState extends ValueModel {
  private PendingState() {
    super(Boolean.FALSE, null);
  }

  public static PendingState empty() {
    return new PendingState();
  }
}
