/*
 * Sync task that loads a given set of issues by key through an RssQuery. The keys are copied when
 * the task is built.
 */
package app.issue;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;

public class LoadIssuesTask extends QuerySyncTask {
  private final List issueKeys;

  public LoadIssuesTask(String project, JiraConnection jiraConnection, ComponentVisitor componentVisitor, Collection issueKeys) {
    super(project, jiraConnection, componentVisitor);
    this.issueKeys = Collections15.arrayList(issueKeys);
    // At least one key is required, but this is checked only by an assertion.
    assert this.issueKeys.size() > 0;
  }

  @Override
  public String getDescription() {
    // For example, three keys give the description "Loading 3 issues".
    return issueKeys.size() == 1 ? "Loading issue " + issueKeys.get(0) : "Loading " + issueKeys.size() + " issues";
  }

  @Override
  protected LinkVisitor createSyncJob() {
    return new RssQuery(issueKeys, environment, true);
  }
}
