/*
 * Action that moves the comments merge editor on to the next conflict.
 */
package app.issue;

class NextConflictAction extends BaseIssueAction {
  final CommentsMergeEditor owner;

  public NextConflictAction(CommentsMergeEditor owner) {
    this.owner = owner;
    setDefaultPresentation(ActionTextKey.ICON, IssueIcons.NEXT);
    setDefaultPresentation(ActionTextKey.NAME, Texts.localize("Next conflict"));
    setDefaultPresentation(ActionTextKey.SHORTCUT, Shortcuts.keyStroke(40));
    // The enabled state is recomputed whenever the comment model changes.
    updateOnChange(owner.commentModel);
  }

  protected void updateState(PresentationContext state) {
    // The action is enabled only while the current index is before the last conflict; with 3
    // conflicts, that means at indices 0 and 1.
    state.setEnabled(owner.current < owner.conflictCount() - 1);
  }

  protected void execute(ActionContext context) {
    owner.navigateBy(1);
  }
}
