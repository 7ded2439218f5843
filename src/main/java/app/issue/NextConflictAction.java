package app.issue;

class NextConflictAction extends BaseIssueAction {
  final CommentsMergeEditor owner;

  public NextConflictAction(CommentsMergeEditor owner) {
    this.owner = owner;
    setAction(ActionTextKey.ICON, IssueIcons.NEXT);
    setAction(ActionTextKey.NAME, TextUtils.of("Next conflict"));
    setAction(ActionTextKey.SIZE_ICON, IconUtils.scaled(40));
    setModel(owner.commentModel);
  }

  protected void updateState(PresentationContext state) {
    // Enabled only while a later conflict exists; with no conflicts and current at 0, 0 < -1 is
    // false, so it stays disabled.
    state.setEnabled(owner.current < owner.conflictCount() - 1);
  }

  protected void perform(ActionContext context) {
    owner.navigateBy(1);
  }
}
