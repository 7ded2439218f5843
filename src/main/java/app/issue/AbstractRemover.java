package app.issue;

import java.util.Set;

/**
 * Subscriber to a query: told, after each commit, of the items of the query that the session
 * wrote.
 */
public abstract class AbstractRemover {
  public abstract void apply(IssueSession session, Set items, Callback callback);
}
