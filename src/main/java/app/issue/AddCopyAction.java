/*
 * Toggles the deleted flag of the comment revision shown in a CommentPanel; the panel's header
 * button runs it. The action is re-evaluated whenever the panel fires textChanged or
 * visibilityChanged. It is enabled only for an editable panel whose editor exists and whose edited
 * revision is the newest, with no next revision.
 */
package app.issue;

class AddCopyAction extends BaseIssueAction {
  final CommentPanel owner;

  AddCopyAction(CommentPanel owner, String format) {
    super(format);
    this.owner = owner;
    setDefaultPresentation(ActionTextKey.ICON, IssueIcons.ADD_COMMENT);
    setDefaultPresentation(ActionTextKey.DESCRIPTION, Messages.text("Add a new comment with the given text and visibility"));
    // Both signals are fired by CommentPanel (setComment and the editable-property listener), so
    // the enabled and selected state follows the panel without polling.
    updateOnChange(owner.textChanged);
    updateOnChange(owner.visibilityChanged);
  }

  protected void updateState(PresentationContext context) {
    // When the editor is still null, getComponents has not built the body yet.
    if(owner.editor == null || owner.editedComment == null || !owner.isEditable()) {
      context.setEnabled(ValidationResult.DISABLED);
      return;
    }
    boolean edit = owner.isEditable();
    boolean head = owner.editedComment.getNext() == null;
    if(edit && head) {
      boolean enabled = !owner.editedComment.isDeleted();
      // The selected property is true while the revision is not deleted, so the toggle shows its
      // current state.
      context.putPresentationProperty(ActionTextKey.SELECTED, Boolean.valueOf(enabled));
    } else {
      context.setEnabled(ValidationResult.DISABLED);
    }
  }

  protected void execute(ActionContext context) {
    ActionException.notNull(owner.editedComment);
    // Flushing first stores any typed text through the RevisionService, which replaces
    // editedComment, so the toggle acts on the saved revision.
    owner.flushSave();
    owner.editedComment.toggleDeleted();
    // setComment fires textChanged, which refreshes the editor's text and editability from the
    // toggled revision.
    owner.setComment(owner.editedComment);
  }
}
