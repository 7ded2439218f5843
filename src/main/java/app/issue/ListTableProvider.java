/*
 * Sync task that builds its job on request: it resolves the filter result against its query with
 * ConflictResolver. It then passes the issue list to a new IssueVerifier, together with the
 * notifier, keys, environment and the query container's field bindings.
 */
package app.issue;

import java.util.Collection;
import java.util.List;

class ListTableProvider extends QuerySyncTask {
  private final FilterResult result;
  private final Notifier notifier;
  private final Collection keys;


  public ListTableProvider(String name, JiraContext context, ComponentVisitor visitor, FilterResult result, Notifier notifier,
    Collection keys) {
    super(name, context, visitor);
    this.result = result;
    this.notifier = notifier;
    this.keys = keys;
  }


  @Override
  protected LinkVisitor createSyncJob() {
    List issues = ConflictResolver.resolveAll(result, getQuery());
    return new IssueVerifier(issues, notifier, keys, environment, getQuery().getContainer().fieldBindings);
  }
}
