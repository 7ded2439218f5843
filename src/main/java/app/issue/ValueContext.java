package app.issue;

/**
 * The context of one write of list values into the local store: the store session, the issue
 * item being written and the connection it belongs to. It is also the sync request for the
 * issue, so edit-history trackers can recompute the issue's estimates.
 */
public interface ValueContext extends SyncRequest {
  IssueSession getSession();

  /**
   * The issue item open for writing in this session.
   */
  ArtifactSink getIssueItem();

  /**
   * The connection's own item, which new items are tied to.
   */
  Artifact getConnectionItem();

  Connection getProvider();

  IssueTree getTree();

  Object get(Object key);
}
