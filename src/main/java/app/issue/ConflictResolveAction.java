/*
 * Confirms a comments merge. It is enabled only while the owner editor has no error indexes;
 * running it saves the editor, puts the owner's conflicts into a new SessionContext, applies that
 * model and closes the window.
 */
package app.issue;

import javax.swing.Icon;

class ConflictResolveAction extends BaseIssueAction
{
  final CommentsMergeEditor owner;

  ConflictResolveAction(CommentsMergeEditor owner, String label, Icon icon) {
    super(label, icon);
    this.owner = owner;
    // The wording follows the count: 2 or more gives "Mark all conflicts as resolved", 1 or 0
    // gives "Mark conflict as resolved".
    String conflictMessage = ((owner.conflictCount() > 1) ? "all conflicts" : "conflict");
    setDefaultPresentation(ActionTextKey.TOOLTIP, Texts.localize("Mark " + conflictMessage + " as resolved and close window"));
    setDefaultPresentation(ActionTextKey.SHORTCUT, Shortcuts.CONFIRM);
    updateOnChange(owner.pendingState);
  }


  protected void updateState(PresentationContext state) {
    owner.updateErrorState((owner.pendingState.getValue() == Boolean.TRUE));
    state.setEnabled(owner.errorIndexes.isEmpty());
  }


  protected void execute(ActionContext context) {
    // The enable rule from updateState is checked again here as a precondition.
    Checks.check(owner.errorIndexes.isEmpty());
    owner.mineEditor.flushSave();
    SessionContext model = new SessionContext();
    owner.dataSource.setValue(model, owner.conflicts);
    owner.source.apply(model);
    WindowController.CLOSE_ACTION.perform(context);
  }
}
