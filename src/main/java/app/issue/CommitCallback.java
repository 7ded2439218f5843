package app.issue;

/**
 * Told of each store session that commits, after the commit.
 */
public interface CommitCallback {
  void committed(IssueSession session);
}
