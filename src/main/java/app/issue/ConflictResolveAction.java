package app.issue;

import javax.swing.Icon;

class ConflictResolveAction extends SimpleAction
{
  final CommentsMergeEditor owner;

  ConflictResolveAction(CommentsMergeEditor owner, String label, Icon icon) {
    super(label, icon);
    this.owner = owner;
    // The tooltip uses the conflict count at construction time and is not updated afterwards.
    String conflictMessage = ((owner.conflictCount() > 1) ? "all conflicts" : "conflict");
    setPresentation(PresentationKey.TOOLTIP, TextUtil.format("Mark " + conflictMessage + " as resolved and close window"));
    setPresentation(PresentationKey.SHORTCUT, KeyStrokes.CONFIRM);
    updateOnChange(owner.pendingState);
  }


  /**
   * Enabled only while no error indexes remain.
   */
  protected void updateState(ActionState state) {
    owner.updateErrorState((owner.pendingState.getValue() == Boolean.TRUE));
    state.setEnabled(owner.errorIndexes.isEmpty());
  }


  /**
   * Commits the editor first so its pending edit is part of the filled model. It then applies the
   * model and closes the window.
   */
  protected void execute(ActionContext context) {
    Checks.check(owner.errorIndexes.isEmpty());
    owner.mineEditor.commit();
    MergeModel model = new MergeModel();
    owner.dataSource.fill(model, owner.conflicts);
    owner.source.apply(model);
    WindowController.CLOSE_ACTION.perform(context);
  }
}
