package app.issue;

import org.almworks.util.detach.Lifespan;

class DeleteCommentAction extends SimpleAction {
  public DeleteCommentAction() {
    super("Delete Comment", IssueIcons.DELETE);
    setDefaultText(ActionTextKey.SHORT_DESCRIPTION, TextModels.constant("Remove selected comment"));
    watchRole(Revision.log);
  }

  @Override
  protected void updateState(PresentationContext context) {
    super.updateState(context);
    Revision worklog = (Revision) context.getSourceObject(Revision.log);
    // Only revisions that are still local can be deleted.
    context.setEnabled(worklog.isLocal());
  }

  protected ConfirmationItem createItem(Lifespan life, final ActionContext context, Context uiContext) {
    Revision worklog = (Revision) context.getSourceObject(Revision.log);
    // The revision is checked again at invocation. A non-local revision fails the action instead
    // of opening a confirmation.
    if (!worklog.isLocal())
      throw new ActionException("Uploaded");

    IssueFieldSet fields = FieldRegistry.getProjectManager(context);
    ObservableHandle at = uiContext.getHandle();

    return ConfirmationItem.create(context, fields.getName(at), "", worklog.getName(),
      new ResultHandler(this, fields, at, worklog));
  }
}
