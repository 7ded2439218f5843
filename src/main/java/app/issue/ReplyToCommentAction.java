/*
 * Action that opens a comment editor pre-filled with the selected revision's name quoted with the
 * "> " prefix. It watches Revision.KEY so that it stays tied to the revision selection.
 */
package app.issue;

import org.almworks.util.detach.Lifespan;

class ReplyToCommentAction extends CommentAction {

  public ReplyToCommentAction() {
    super("Reply to Comment\u2026", IssueIcons.REPLY_COMMENT);
    setDefaultText(ActionTextKey.SHORT_DESCRIPTION, Texts.of("Reply to the selected comment"));
    watchRole(Revision.KEY);
  }

  protected ActionItem createItem(Lifespan lifespan, ActionContext actionContext, Context context) {
    Revision revision = (Revision) actionContext.getSourceObject(Revision.KEY);
    IssueFieldSet fieldSet = FieldRegistry.getProjectManager(actionContext);
    SubmitHandler handler = new SubmitHandler(context, fieldSet);
    // The item is titled with the field set's name for the context handle, and the same handler
    // serves both submission and the editor component.
    return ActionItem
        .create(actionContext, fieldSet.getName(context.getHandle()), Quoting.quote(revision.getName(), "> "), "Comment", handler,
            handler.createComponent(lifespan));
  }

  @Override
  protected void configureActions(PresentationContext context) {
    super.configureActions(context);
    context.watchRole(Revision.KEY);
  }
}
