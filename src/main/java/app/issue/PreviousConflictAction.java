package app.issue;

/**
 * Moves the comments merge editor back by one conflict. The action is enabled only while the
 * current index is above zero, and its state is re-evaluated whenever the comment model changes.
 */
class PreviousConflictAction extends BaseIssueAction {
  final CommentsMergeEditor owner;

  public PreviousConflictAction(CommentsMergeEditor owner) {
    this.owner = owner;
    setDefaultPresentation(ActionTextKey.ICON, IssueIcons.PREVIOUS_CONFLICT_ICON);
    setDefaultPresentation(ActionTextKey.NAME, Texts.localize("Previous Conflict"));
    setDefaultPresentation(ActionTextKey.SHORTCUT, Shortcuts.keyStroke(38));
    updateOnChange(owner.commentModel);
  }

  protected void updateState(PresentationContext context) {
    context.setEnabled(owner.current > 0);
  }

  protected void execute(ActionContext context) {
    owner.navigateBy(-1);
  }
}
