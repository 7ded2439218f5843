package app.issue;

import javax.swing.Icon;

abstract class BaseDialogAction extends BaseIssueAction {
  protected BaseDialogAction(String name, Icon icon) {
    super(name, icon);
  }

  /**
   * By default content comes from the action context; subclasses may override to supply other
   * content.
   */
  protected FilterOperator createContent(ActionContext context) {
    return FieldRegistry.getProjectManager(context).newAttachments;
  }

  /**
   * Runs on the context of the issue being edited and the attachments field that createContent
   * gives.
   */
  protected void execute(ActionContext context) {
    execute(context, (Context) context.getSourceObject(Context.ROLE), createContent(context));
  }

  protected abstract void execute(ActionContext context, Context target, FilterOperator attachments);
}
