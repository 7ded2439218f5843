package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * The program's local store of items, kept in memory. Items are numbered from 1; each commit of a
 * session gets the next write counter, which numbers the versions it writes. Items made for a path
 * through getOrCreate are found again under that path.
 */
public class LocalStore implements Factory {
  private final Map items = Collections15.linkedHashMap();
  private final Map paths = Collections15.hashMap();
  private final List listeners = Collections15.arrayList();
  /**
   * Sessions that wrote a reference to an item that another session is still making, by that item.
   */
  private final Map waiting = Collections15.hashMap();
  private final CommandFactory commandFactory = new CommandFactory();
  private long lastId;
  private long lastWcn;

  public IssueSession openSession() {
    return new StoreSession(this);
  }

  public synchronized Artifact getArtifact(long id) {
    return (Artifact) items.get(Long.valueOf(id));
  }

  /**
   * Fails with InvalidItemException when the item is unknown or removed.
   */
  public void verify(Object item) {
    long id = item instanceof Number ? ((Number) item).longValue() : ((Artifact) item).getId();
    StoreItem stored = (StoreItem) getArtifact(id);
    if (stored == null || !stored.exists())
      throw new InvalidItemException("no item " + id, stored == null ? null : stored.getCurrent());
  }

  public synchronized long getVersion() {
    return lastWcn;
  }

  public CommandFactory getCommandFactory() {
    return commandFactory;
  }

  /**
   * All current items; filter and atVersion narrow the query.
   */
  public ArtifactMonitor getArtifactMonitor() {
    return new ArtifactMonitor() {
      public boolean isPending(Artifact item) {
        return !item.getFieldValue().isLoaded();
      }
    };
  }

  public Query getQuery() {
    return new Query(this, Flags.DEFAULT, Expression.EMPTY);
  }

  public ItemCreator createItem(Artifact type, boolean local) {
    return new ItemCreator(this, type);
  }

  public Artifact getOrCreate(String path, Consumer init) {
    synchronized (paths) {
      Artifact item = (Artifact) paths.get(path);
      if (item == null) {
        IssueSession session = openSession();
        ArtifactSink sink = session.createSink();
        if (init != null)
          init.accept(sink);
        session.commit();
        item = sink.build();
        paths.put(path, item);
      }
      return item;
    }
  }

  /**
   * Tells the listener of each session that writes to the store, until the lifespan ends.
   */
  public void addListener(Lifespan life, final CommitCallback listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
    life.add(new Detach() {
      protected void doDetach() {
        synchronized (listeners) {
          listeners.remove(listener);
        }
      }
    });
  }

  void fireCommitted(IssueSession session) {
    Object[] all;
    synchronized (listeners) {
      all = listeners.toArray();
    }
    for (int i = 0; i < all.length; i++) {
      try {
        ((CommitCallback) all[i]).committed(session);
      } catch (RuntimeException e) {
        Log.error(e);
      }
    }
  }

  /**
   * Tells the listeners of the session's commit. A session that refers to an item that another
   * session is still making is told of once that item is written, so that a listener finds every
   * item that the session refers to, as if both sessions were one write.
   */
  void announce(StoreSession session, Collection sinks) {
    synchronized (waiting) {
      for (Iterator it = sinks.iterator(); it.hasNext();) {
        for (Iterator iv = ((StoreSink) it.next()).getValues().values().iterator(); iv.hasNext();) {
          Object value = iv.next();
          if (value instanceof StoreItem && !((StoreItem) value).isLoaded()) {
            List later = (List) waiting.get(value);
            if (later == null)
              waiting.put(value, later = Collections15.arrayList());
            later.add(Pair.create(session, sinks));
            return;
          }
        }
      }
    }
    fireCommitted(session);
    for (Iterator it = session.getItems().iterator(); it.hasNext();) {
      List later;
      synchronized (waiting) {
        later = (List) waiting.remove(it.next());
      }
      for (int i = 0; later != null && i < later.size(); i++) {
        Pair pair = (Pair) later.get(i);
        announce((StoreSession) pair.getFirst(), (Collection) pair.getSecond());
      }
    }
  }

  synchronized StoreItem newItem() {
    return new StoreItem(this, ++lastId, true);
  }

  /**
   * The store's own item for a handle, version or sink of it.
   */
  synchronized StoreItem toItem(Artifact artifact) {
    FieldValue value = artifact.getFieldValue();
    if (value instanceof StoreItem && ((StoreItem) value).getStore() == this)
      return (StoreItem) value;
    StoreItem item = (StoreItem) items.get(Long.valueOf(artifact.getId()));
    if (item == null)
      throw new InvalidItemException("not in the store", artifact instanceof ArtifactValue ? (ArtifactValue) artifact : null);
    return item;
  }

  /**
   * Writes a version for each sink that changed its item or creates a new one; null when none did.
   */
  synchronized Wcn write(Collection sinks) {
    long number = lastWcn + 1;
    boolean any = false;
    for (Iterator it = sinks.iterator(); it.hasNext();) {
      StoreSink sink = (StoreSink) it.next();
      sink.complete();
      if (sink.isEmpty() && sink.hasBase())
        continue;
      StoreItem item = sink.getItem();
      StoreVersion version = new StoreVersion(item, sink.getValues(), (StoreVersion) item.getCurrent(), number,
        sink.isDeleted());
      item.put(sink.getFlag(), version);
      items.put(Long.valueOf(item.getId()), item);
      any = true;
    }
    if (!any)
      return null;
    lastWcn = number;
    return new Wcn(number);
  }

  /**
   * The versions under the flag that match the filter, in the order the items were made; removed
   * items are left out.
   */
  synchronized List select(Flags version, Expression filter) {
    List result = Collections15.arrayList();
    for (Iterator it = items.values().iterator(); it.hasNext();) {
      ArtifactValue value = ((StoreItem) it.next()).getVersion(version);
      if (value != null && !value.isDeleted() && filter.matches(value))
        result.add(value);
    }
    return result;
  }
}
