package app.issue;

import javax.swing.JComponent;

import org.almworks.util.detach.Lifespan;

class AddCommentAction extends ItemAction {
  public AddCommentAction() {
    super("Add Comment\u2026", IssueIcons.ADD_COMMENT);
  }

  /**
   * The editor lives for the given lifespan; the store is resolved from ref's item.
   */
  protected EditorAction createCommentAction(Lifespan lifespan, ActionContext context, Context ref) {
    IssueFieldSet projectManager = FieldRegistry.getProjectManager(context);
    TrimmedEntryAction commentAction = new TrimmedEntryAction(ref, projectManager);
    IssueStore database = projectManager.getDatabase(ref.getHandle());
    EditorAction action = EditorAction.create(context, database, commentAction, commentAction.createEditor(lifespan));
    return action;
  }

  /**
   * The comment's visibility can be chosen only while enabled.
   */
  static void setVisibilityEnabled(JComponent selector, boolean enabled) {
    selector.setEnabled(enabled);
  }
}
