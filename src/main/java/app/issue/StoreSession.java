package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * A write session of the local store: one sink per item and version, all written by one commit.
 */
public class StoreSession implements IssueSession {
  private final LocalStore store;
  private final Map sinks = Collections15.linkedHashMap();
  private Wcn result;
  private Collection items = Collections15.emptyList();

  StoreSession(LocalStore store) {
    this.store = store;
  }

  /**
   * The item's sink of this session when it has one already, such as the local edit's, so that
   * the session writes the item once; else the sink of its default version.
   */
  public synchronized ArtifactSink getSink(Artifact item) {
    StoreItem storeItem = store.toItem(item);
    for (Iterator it = sinks.values().iterator(); it.hasNext();) {
      StoreSink sink = (StoreSink) it.next();
      if (sink.getItem() == storeItem)
        return sink;
    }
    return getSink(item, Flags.DEFAULT);
  }

  public synchronized ArtifactSink getSink(Artifact item, Flags version) {
    StoreItem storeItem = store.toItem(item);
    Pair key = Pair.create(storeItem, version);
    StoreSink sink = (StoreSink) sinks.get(key);
    if (sink == null) {
      StoreVersion base = (StoreVersion) storeItem.getVersion(version);
      if (base == null)
        base = (StoreVersion) storeItem.getCurrent();
      sink = new StoreSink(storeItem, version, base);
      sinks.put(key, sink);
    }
    return sink;
  }

  public synchronized ArtifactSink createSink() {
    StoreSink sink = new StoreSink(store.newItem(), Flags.DEFAULT, null);
    sinks.put(Pair.create(sink.getItem(), Flags.DEFAULT), sink);
    return sink;
  }

  public void commit() {
    Collection written;
    synchronized (this) {
      written = Collections15.arrayList(sinks.values());
      sinks.clear();
    }
    for (Iterator it = written.iterator(); it.hasNext();) {
      StoreSink sink = (StoreSink) it.next();
      if (!sink.isEmpty())
        ItemSpeaker.itemWritten(sink, this);
    }
    Wcn wcn = store.write(written);
    Collection wrote = Collections15.linkedHashSet();
    for (Iterator it = written.iterator(); it.hasNext();) {
      StoreSink sink = (StoreSink) it.next();
      if (!sink.isEmpty() || !sink.hasBase())
        wrote.add(sink.getItem());
    }
    synchronized (this) {
      result = wcn;
      items = wrote;
    }
    if (wcn != null)
      store.announce(this, written);
  }

  /**
   * The write counter of the last commit, or null when it wrote nothing.
   */
  public synchronized Wcn getResult() {
    return result;
  }

  public synchronized Collection getItems() {
    return items;
  }

  public CacheRefreshType change(FieldValue item, Flags version) {
    return new CacheRefreshType(this, item, version, item.getArtifactValue());
  }

  public Task load(FieldValue item, Flags version) {
    return change(item, version);
  }
}
