package app.issue;

/**
 * The context of one write of list values into the local store: the store session and the
 * connection that the issue belongs to. It is also the sync request for the issue, whose item
 * it writes, so edit-history trackers can recompute the issue's estimates.
 */
public interface ValueContext extends SyncRequest {
  IssueSession getSession();

  /**
   * The connection's own item, which new items are tied to.
   */
  Artifact getConnectionItem();

  Connection getProvider();

  IssueTree getTree();

  Object get(Object key);
}
