package app.issue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The separator between the entries of a menu: it is never enabled and runs nothing.
 */
class SeparatorAction implements IssueAction {
  public Map getDefaultPresentation() {
    return Collections.singletonMap(ActionTextKey.NAME, "-");
  }

  public List getUpdateSources() {
    return Collections.EMPTY_LIST;
  }

  public void update(PresentationContext context) {
    context.setEnabled(false);
  }

  public void perform(ActionContext context) {
  }
}
