package app.issue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The action that the program registers under an id, looked up each time it is used; while none
 * is registered it is disabled and does nothing.
 */
class ActionRef implements IssueAction {
  private final String id;

  public ActionRef(String id) {
    this.id = id;
  }

  private IssueAction getTarget() {
    ActionRegistry registry = (ActionRegistry) ServiceLocator.get(ActionRegistry.class);
    Object action = registry == null ? null : registry.getActions().get(id);
    return action instanceof IssueAction ? (IssueAction) action : null;
  }

  public Map getDefaultPresentation() {
    IssueAction target = getTarget();
    return target == null ? Collections.EMPTY_MAP : target.getDefaultPresentation();
  }

  public List getUpdateSources() {
    IssueAction target = getTarget();
    return target == null ? Collections.EMPTY_LIST : target.getUpdateSources();
  }

  public void update(PresentationContext context) {
    IssueAction target = getTarget();
    if (target == null)
      context.setEnabled(false);
    else
      target.update(context);
  }

  public void perform(ActionContext context) {
    IssueAction target = getTarget();
    if (target != null)
      target.perform(context);
  }
}
