/*
 * Filter whose match builds an IssueScope from the context's current settings on each call and
 * lets the controller decide, which also serves as scope.
 */
package app.issue;

public class ScopedFilter extends FilterBase {
  private final SyncController controller;

  public ScopedFilter(JiraContext context, SyncController syncManager) {
    super(context);
    controller = syncManager;
  }

  protected boolean matches(ActionHandler holder) {
    IssueScope scope = IssueScope.fromSettings(((JiraContext) context).getSettings());
    return controller.performSync(scope, holder);
  }

  protected Matcher2 getScope() {
    return controller;
  }
}
