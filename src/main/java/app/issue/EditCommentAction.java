/*
 * Defines the action for editing a comment revision, allowed only when the comment can be edited
 * and the current user may edit it. updateState and createItem both pass these two conditions to
 * ActionException.check before createItem builds an editor for the comment.
 */
package app.issue;

import org.almworks.util.detach.Lifespan;

class EditCommentAction extends CommentAction {
  public EditCommentAction() {
    super("Edit Comment", IssueIcons.EDIT);
    setDefaultText(ActionTextKey.TEXT, Texts.of("Edit selected comment"));
    watchRole(Revision.KEY);
  }

  @Override
  protected void updateState(PresentationContext context) {
    super.updateState(context);
    Revision comment = (Revision) context.getSourceObject(Revision.KEY);
    ActionException.check(isEditable(comment));
    ActionException.check(isEditableBy(context, comment));
  }

  private boolean isEditable(Revision comment) {
    return comment.hasRevisionIndex() || comment.isNew();
  }

  private boolean isEditableBy(ActionContext dataModel, Revision comment) {
    // New comments skip every server permission check.
    if(comment.isNew()) {
      return true;
    }
    CreateRequest cr = (CreateRequest) dataModel.getSourceObject(CreateRequest.KEY);
    IssueSource source = (IssueSource) ActionException.cast(IssueSource.class, cr.getConnection());
    // A server whose navigator is missing or older than FieldRegistry.releaseVersion allows no
    // edits of existing comments.
    if(!hasEditPermission(source)) {
    	return false;
    }
    IssueFieldSet pm = (IssueFieldSet) ActionException.notNull(source.getFieldContext().getFieldSet());
    Boolean any = (Boolean) cr.getValue(pm.CAN_EDIT_ANY_COMMENTS);
    if(any == Boolean.TRUE) {
      return true;
    }
    // Authorship compares the comment author's name with the connection's user name.
    boolean isOwn = FieldUtils.equal(comment.getAuthor().getName(), source.getCoreContext().getUsername());
    Boolean own = (Boolean) cr.getValue(pm.CAN_EDIT_OWN_COMMENTS);
    if(own == Boolean.TRUE && isOwn) {
      return true;
    }
    // With neither permission value present, authorship decides; otherwise the remaining cases are
    // refused. For example, any = FALSE and own = null on one's own comment gives false.
    if(any == null && own == null) {
      return isOwn;
    }
    return false;
  }

  private boolean hasEditPermission(IssueSource source) {
    JiraContext jc = (JiraContext)source.getCoreContext();
    JiraVersion2 nav = jc.getNavigator();
    if(nav != null && nav.isAtLeast(FieldRegistry.releaseVersion))
      return true;
    return false;
  }

  protected ActionItem createItem(Lifespan editorLifespan, ActionContext model, Context context) {
    Revision comment = (Revision) model.getSourceObject(Revision.KEY);
    ActionException.check(isEditable(comment));
    ActionException.check(isEditableBy(model, comment));
    IssueFieldSet projectManager = FieldRegistry.getProjectManager(model);
    ProjectFieldAdapter guiField = new ProjectFieldAdapter(comment, context, projectManager);
    return ActionItem.create(model, projectManager.getName(context.getHandle()), comment.getName(), "", guiField, guiField.createComponent(editorLifespan));
  }
}
