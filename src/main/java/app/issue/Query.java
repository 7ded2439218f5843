package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.DetachComposite;

/**
 * A query over the items of the local store: the versions kept under one flag (the current ones
 * by default) that match a filter. Queries are read when asked, so they see the latest commits.
 */
public class Query implements Notifier, XmlSearchQuery, Callback {
  private final LocalStore store;
  private final Flags version;
  private final Expression filter;

  Query(LocalStore store, Flags version, Expression filter) {
    this.store = store;
    this.version = version;
    this.filter = filter;
  }

  /**
   * The items of this query that also match the expression.
   */
  public Query filter(Expression expression) {
    return new Query(store, version, store.getCommandFactory().and(filter, expression));
  }

  /**
   * The same query over the versions kept under the flag.
   */
  public Query atVersion(Flags flag) {
    return new Query(store, flag, filter);
  }

  public List toList() {
    return store.select(version, filter);
  }

  /**
   * The first match of the expression among the items of this query, or null.
   */
  public ArtifactValue findFirst(Expression expression) {
    List found = filter(expression).toList();
    return found.isEmpty() ? null : (ArtifactValue) found.get(0);
  }

  public Artifact findOne(Expression expression) {
    return findFirst(expression);
  }

  public List result() {
    return toList();
  }

  public List getItems() {
    return toList();
  }

  public Query getFilterBuilder() {
    return this;
  }

  /**
   * The workflow actions of this query that match the filter: those there now go to
   * onTransitionStart; after each commit, those that the session wrote go to onTransition, and
   * those that it deleted or took out of the query go to onStepAway.
   */
  public Detach subscribe(final Executor executor, Expression filter, final TransitionListener listener) {
    final Query query = filter(filter);
    final List current = query.toList();
    executor.execute(new Runnable() {
      public void run() {
        for (Iterator it = current.iterator(); it.hasNext();) {
          ArtifactValue action = (ArtifactValue) it.next();
          listener.onTransitionStart(connectionOf(action), action);
        }
      }
    });
    DetachComposite life = new DetachComposite();
    store.addListener(life, new CommitCallback() {
      public void committed(IssueSession session) {
        for (Iterator it = session.getItems().iterator(); it.hasNext();) {
          final ArtifactValue action = ((Artifact) it.next()).getFieldValue().getVersion(version);
          final ArtifactValue previous = action == null ? null : action.getPrevious();
          if (action != null && !action.isDeleted() && query.filter.matches(action)) {
            executor.execute(new Runnable() {
              public void run() {
                listener.onTransition(connectionOf(action), action);
              }
            });
          } else if (previous != null && query.filter.matches(previous)) {
            executor.execute(new Runnable() {
              public void run() {
                listener.onStepAway(connectionOf(previous), previous, action);
              }
            });
          }
        }
      }
    });
    return life;
  }

  private static FieldValue connectionOf(ArtifactValue item) {
    return (FieldValue) item.get(IssueAttributes.CONNECTION);
  }

  /**
   * After each commit whose write counter is past from, hands the subscriber the items of this
   * query that the session wrote; DIRECT is the only gate, so this runs in the committing thread.
   * Ends with the returned detach.
   */
  public Detach subscribe(Gate gate, final Wcn from, final AbstractRemover subscriber) {
    DetachComposite life = new DetachComposite();
    store.addListener(life, new CommitCallback() {
      public void committed(IssueSession session) {
        Wcn wcn = session.getResult();
        if (wcn == null || wcn.compareTo(from) <= 0)
          return;
        Set items = Collections15.linkedHashSet();
        for (Iterator it = session.getItems().iterator(); it.hasNext();) {
          FieldValue item = ((Artifact) it.next()).getFieldValue();
          ArtifactValue value = item.getVersion(version);
          if (value != null && !value.isDeleted() && filter.matches(value))
            items.add(item);
        }
        if (!items.isEmpty())
          subscriber.apply(session, items, Query.this);
      }
    });
    return life;
  }
}
