/*
 * Builds the menu item for adding a comment. createItem looks up the field set for the action
 * context and wraps the target in a TrimmedEntryAction. The item is labelled with the name of the
 * handle's database, and the action's own component serves as its editor.
 */
package app.issue;

import javax.swing.JComponent;

import org.almworks.util.detach.Lifespan;

class AddCommentAction extends CommentAction {
  public AddCommentAction() {
    super("Add Comment\u2026", IssueIcons.ADD_COMMENT);
  }

  protected ActionItem createItem(Lifespan lifespan, ActionContext context, Context ref) {
    IssueFieldSet projectManager = FieldRegistry.getProjectManager(context);
    TrimmedEntryAction commentAction = new TrimmedEntryAction(ref, projectManager);
    String database = projectManager.getName(ref.getHandle());
    ActionItem action = ActionItem.create(context, database, "", "Comment", commentAction, commentAction.createComponent(lifespan));
    return action;
  }

  /**
   * The comment's visibility can be chosen only while enabled.
   */
  static void setVisibilityEnabled(JComponent selector, boolean enabled) {
    selector.setEnabled(enabled);
  }
}
