/*
 * Loads nothing in the load phase. At cleanup it fetches each issue still left in the task by id
 * and finishes it with the result. When the fetch throws a FilterException, it logs a warning and
 * skips that id.
 */
package app.issue;

import java.util.Collection;

import org.almworks.util.Log;

class IssueLoader3 extends JiraClientBase {
  private final IssueFetchTask ids;

  public IssueLoader3(ProjectContext context, IssueFetchTask tasks) {
    super(context, tasks.getContext(), false);
    this.ids = tasks;
  }

  @Override
  protected void performLoad() {}

  @Override
  protected void performCleanup() {
    Collection<String> failed = ids.getRemainingIssues();
    for (String id : failed) {
      try {
        IssueBuilder issue = getIssue(id, "getbyid");
        ids.finishIssue(id, issue);
      } catch (FilterException e) {
        Log.warn("no such issue: " + id);
        // Skipping lets the loop go on with the remaining ids.
        ids.skipIssue(id);
      }
    }
  }
}
