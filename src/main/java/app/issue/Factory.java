package app.issue;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifespan;

/**
 * The local store as a service: sessions for reading and writing items, queries over the items,
 * and items kept under a path (getOrCreate). Registered under ROLE.
 */
public interface Factory extends ArtifactStore {
  TypedKey ROLE = TypedKey.create("factory", Factory.class);

  /**
   * A new session; its writes reach the store on commit.
   */
  IssueSession openSession();

  /**
   * As openSession, for callers that handle an interrupted wait for the store themselves.
   */
  default IssueSession createSession() throws InterruptedException {
    return openSession();
  }

  /**
   * The item with the id, or null when the store has none.
   */
  Artifact getArtifact(long id);

  /**
   * Checks that the item, given by its id or its handle, is still in the store; fails when not.
   */
  void verify(Object item);

  /**
   * The number of the last commit that wrote to the store; 0 before the first.
   */
  long getVersion();

  /**
   * Builds the conditions of queries over the items.
   */
  CommandFactory getCommandFactory();

  /**
   * All current items; filter and atVersion narrow the query.
   */
  Query getQuery();

  /**
   * Tells the listener of each session that writes to the store, until the lifespan ends.
   */
  void addListener(Lifespan life, CommitCallback listener);

  /**
   * Tells the listener, on the executor, of the items that each session writes, until the
   * lifespan ends.
   */
  default void addRemovalListener(Lifespan life, final Executor executor, final IssueChangeAdapter listener) {
    addListener(life, new CommitCallback() {
      public void committed(final IssueSession session) {
        final Set items = Collections15.linkedHashSet();
        for (Iterator it = session.getItems().iterator(); it.hasNext();)
          items.add(((Artifact) it.next()).getFieldValue());
        executor.execute(new Runnable() {
          public void run() {
            listener.onIssuesChanged(session, items, new IssueChangeEvent());
          }
        });
      }
    });
  }

  /**
   * A new item whose source is the type, or the one of the type that has its values already (see
   * ItemCreator); local tells that it is made here, not downloaded, and the store keeps both alike.
   */
  ItemCreator createItem(Artifact type, boolean local);

  /**
   * Tells which items are still to be written.
   */
  ArtifactMonitor getArtifactMonitor();
}
