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
  protected EditContent createContent(ActionContext context) {
    return Contents.fromContext(context);
  }
}
