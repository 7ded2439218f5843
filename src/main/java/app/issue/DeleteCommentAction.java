package app.issue;

import org.almworks.util.detach.Lifespan;

class DeleteCommentAction extends CommentAction {
  public DeleteCommentAction() {
    super("Delete Comment", IssueIcons.DELETE);
    setDefaultText(ActionTextKey.SHORT_DESCRIPTION, Texts.of("Remove selected comment"));
    watchRole(Revision.KEY);
  }

  @Override
  protected void updateState(PresentationContext context) {
    super.updateState(context);
    Revision worklog = (Revision) context.getSourceObject(Revision.KEY);
    // Only revisions that are still local can be deleted.
    context.setEnabled(worklog.isNew());
  }

  protected ConfirmationItem createItem(Lifespan life, final ActionContext context, Context uiContext) {
    Revision worklog = (Revision) context.getSourceObject(Revision.KEY);
    // The revision is checked again at invocation. A non-local revision fails the action instead
    // of opening a confirmation.
    if (!worklog.isNew())
      throw new ActionException("Uploaded");

    IssueFieldSet fields = FieldRegistry.getProjectManager(context);
    ObservableHandle at = uiContext.getHandle();

    return ConfirmationItem.create(context, fields.getName(at), "", worklog.getName(),
      new ResultHandler(this, fields, at, worklog));
  }

  /**
   * The deletion is done once the local revision is gone; it is recorded under the label of the
   * context it was run in, except when the confirmation makes it silent.
   */
  static void delete(Object context, boolean confirmed) {
    ActionRecorder.record(((ActionContext) context).getLabel(), confirmed);
  }
}
