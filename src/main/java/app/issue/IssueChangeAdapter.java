package app.issue;

import java.util.Set;

/**
 * Is told when issues of a session change; it does nothing unless a subclass overrides it.
 */
public abstract class IssueChangeAdapter {
  public void onIssuesChanged(IssueSession session, Set issues, IssueChangeEvent issueEvent) {
  }
}
