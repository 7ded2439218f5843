/*
 * Keeps an in-memory table of field values for artifacts, giving each artifact a row index when it
 * is first stored and telling ValueChangeHandler listeners which row changed and whether it was
 * just created. Writers (store, storeValue, markDeleted) and readers (fetch, loadInto, getValue,
 * findByValue) all synchronize on the index object, which guards the index, the pending set and
 * the value table together. Oids of unloaded artifacts go into the pending set, so isCached counts
 * them as known until a later store or delete clears them. The newest Wcn seen is held in a
 * SyncValue and only moves forward.
 */
package app.issue;

import java.util.Iterator;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

public class ArtifactCache {
  /**
   * Appended to the caller's keys in the constructor, so every row carries this flag, which
   * markDeleted sets.
   */
  public static final ValueFieldKey DELETED_KEY = new BooleanValueAccessor("deleted");

  private final ArtifactIndex index = new ArtifactIndex();
  /**
   * Oids, boxed as Long, of artifacts that are known but have no row yet; guarded by the index
   * lock.
   */
  private final Set pending = Collections15.hashSet();
  private final ValueTable values;
  private final ListenerSet listeners = ListenerSet.create(ValueChangeHandler.class);
  /**
   * Newest Wcn reported to this cache; updateWcn only ever replaces it with a greater value.
   */
  final SyncValue wcn = new SyncValue(null);

  public ArtifactCache(KeyList keys) {
    values = new ValueTable(keys.with(new TypedKey[] {DELETED_KEY}));
  }

  /**
   * Subscribes the filtered query from Wcn.FIRST with a StoreRemover and adds a StoreListener to
   * the factory for the lifespan; both are given this cache. The assert requires that no rows
   * exist yet.
   */
  public void listenWith(Lifespan life, WorkspaceService ws, Expression filter) {
    assert index.isEmpty();
    Factory factory = ws.getFactory();
    XmlSearchQuery query = factory.getQuery();
    query.getFilterBuilder().filter(filter).subscribe(Gate.DIRECT, Wcn.FIRST, new StoreRemover(this));
    factory.addListener(life, new StoreListener(this));
  }

  public void listenFor(Lifespan life, WorkspaceService ws, Artifact artifact) {
    Factory factory = ws.getFactory();
    Expression expression = factory.getCommandFactory().equalTo(IssueAttributes.SOURCE, artifact, true);
    listenWith(life, ws, expression);
  }

  /**
   * Sets ref only when it is empty or holds a smaller Wcn; if ref holds a Wcn equal to or greater
   * than wcn, it is left as it is.
   */
  public static void raiseWcn(SyncValue ref, Wcn wcn) {
    Wcn current = (Wcn) ref.get();
    if (current != null && current.compareTo(wcn) >= 0)
      return;
    ref.set(wcn);
  }

  public boolean isCached(Artifact artifact) {
    FieldValue vf = artifact.getFieldValue();
    synchronized (index) {
      return isCachedLocked(vf);
    }
  }

  /**
   * The caller must hold the index lock; an artifact counts as cached when it already has a row or
   * its oid is pending.
   */
  private boolean isCachedLocked(FieldValue vf) {
    assert Thread.holdsLock(index);
    return index.containsKey(vf) || pending.contains((Long) vf.getOid());
  }

  /**
   * A loaded artifact is stored and gives true. Otherwise the result is markAsPending's: true only
   * when a row already exists, false when the oid has just been put in the pending set or was
   * already there.
   */
  public boolean removeIfDeleted(Artifact artifact) {
    FieldValue value = artifact.getFieldValue();
    if (value.isLoaded()) {
      storeValue(value);
      return true;
    } else if (markAsPending(value.getOid())) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * @return true if was cached and nothing to do
   */
  public boolean markAsPending(long oid) {
    synchronized (index) {
      if (index.indexOfKey(oid) >= 0)
        return true;
      // A second call for the same pending oid also returns false and does not add it again.
      if (pending.contains(oid))
        return false;
      pending.add(oid);
      return false;
    }
  }
  
  /**
   * Does nothing for unloaded values, which trip the assert. Removes the oid from pending, then
   * sets the deleted flag only on an existing row whose flag is not already true. Listeners are
   * called after the lock is released, with created false, and only when the flag actually
   * changed.
   */
  final void markDeleted(Artifact artifact) {
    FieldValue vf = artifact.getFieldValue();
    if (!vf.isLoaded()) {
      assert false;
      return;
    }
    int index;
    synchronized (this.index) {
      pending.remove(vf.getOid());
      index = this.index.indexOf(vf);
      if (index < 0)
        return;
      Boolean prevDeleted = (Boolean) values.get(index, DELETED_KEY);
      if (prevDeleted != null && prevDeleted)
        return;
      values.set(index, DELETED_KEY, Boolean.valueOf(true));
    }
    ((ValueChangeHandler) listeners.getDispatcher()).onChange(index, false);
  }

  /**
   * As storeValue, for the listeners that store the items of a change one by one: a thread that
   * was interrupted stops with InterruptedException before the next item.
   */
  public int store(Artifact artifact) throws InterruptedException {
    if (Thread.interrupted())
      throw new InterruptedException();
    return storeValue(artifact);
  }

  /**
   * Reads every field into a new record before taking the lock. Under the lock it either appends a
   * new row or compares the record field by field with the existing row, replacing the row only if
   * some field differs. Listeners are called after the lock is released, and only for created or
   * changed rows. Unloaded values give -1. Example: with 3 rows, a new artifact gets index 3 and
   * created is true.
   */
  int storeValue(Artifact artifact) {
    FieldValue vf = artifact.getFieldValue();
    if (!vf.isLoaded()) {
      assert false;
      return -1;
    }

    ArtifactValue lv = vf.getArtifactValue();
    IssueRecord newValues = new IssueRecord(values.getFieldKeys());
    for (Iterator it = newValues.keys().iterator(); it.hasNext();) {
      TypedKey tk = (TypedKey) it.next();
      assert tk instanceof ValueFieldKey : tk;
      ValueFieldKey fieldKey = (ValueFieldKey) tk;
      putValue(newValues, fieldKey, lv);
    }

    int index;
    boolean created;
    synchronized (this.index) {
      long oid = vf.getOid();
      if (pending.contains((Long) oid))
        pending.remove((Long) oid);
      index = this.index.indexOf(vf);
      created = index < 0;
      boolean changed;
      if (created) {
        changed = true;
        // Rows are appended in the same order as index entries, so the table size is the new row's
        // position; the assert checks the two stay aligned.
        index = values.size();
        int actualIndex = this.index.add(vf);
        assert actualIndex == index;
      } else {
        changed = false;
        for (Iterator it = newValues.keys().iterator(); it.hasNext();) {
          TypedKey tk = (TypedKey) it.next();
          if (!(tk instanceof ValueFieldKey))
            continue;
          ValueFieldKey fieldKey = (ValueFieldKey) tk;
          if (hasChanged(newValues, index, fieldKey)) {
            changed = true;
            break;
          }
        }
      }
      if (changed)
        values.put(index, newValues);
      // An unchanged row returns here, inside the lock, so no listener is called.
      if (!changed)
        return index;
    }
    ((ValueChangeHandler) listeners.getDispatcher()).onChange(index, created);
    return index;
  }

  private boolean hasChanged(IssueRecord newValues, int index, ValueFieldKey fieldKey) {
    assert Thread.holdsLock(this.index);
    Object newValue = newValues.getValue(fieldKey);
    Object oldValue = values.get(index, fieldKey);
    return !fieldKey.valuesEqual(newValue, oldValue);
  }

  private void putValue(IssueRecord newValues, ValueFieldKey fieldKey, ArtifactValue lv) {
    newValues.put(fieldKey, fieldKey.readValue(lv));
  }

  /**
   * Returns -1 when the artifact has no row; otherwise copies its row into `into` and returns the
   * row index.
   */
  public int loadInto(Artifact artifact, IssueRecord into) {
    synchronized (index) {
      int index = this.index.indexOf(artifact);
      if (index == -1) return -1;
      return storeValues(index, into);
    }
  }
  
  public int indexOf(FieldValue vf) {
    synchronized (index) {
      return index.indexOf(vf);
    }
  }

  public int findByValue(TypedKey key, Object value) {
    synchronized (index) {
      return values.find(key, value);
    }
  }

  /**
   * Rejects refs outside the range of the index instead of reading the table.
   */
  public boolean fetch(int ref, IssueRecord into) {
    synchronized (index) {
      if (ref < 0 || ref >= index.size()) return false;
      storeValues(ref, into);
      return true;
    }
  }

  /**
   * Returns null when ref is out of range.
   */
  public IssueRecord fetchValues(int ref) {
    IssueRecord v = new IssueRecord(values.getKeys());
    return fetch(ref, v) ? v : null;
  }

  public void addListener(Lifespan life, ValueChangeHandler valueChangeHandler) {
    listeners.add(life, valueChangeHandler);
  }

  private int storeValues(int i, IssueRecord into) {
    assert Thread.holdsLock(index);
    values.copyTo(i, into, values.getKeys());
    return i;
  }

  public IssueRecord getValues(Artifact artifact) {
    IssueRecord values2 = new IssueRecord(values.getKeys());
    return loadInto(artifact, values2) >= 0 ? values2 : null;
  }

  public Object getValue(int index, TypedKey key) {
    synchronized (this.index) {
      return values.get(index, key);
    }
  }

  public void updateWcn(Wcn wcnValue) {
    advanceWcn(wcn, wcnValue);
  }

  /**
   * Ignores null and any value not greater than the current one. Otherwise it calls tryUpdate with
   * a WcnCondition, using a limit of 1000 on each attempt. The loop ends when an attempt succeeds,
   * or with a logged warning when a failed attempt leaves the value unchanged and non-null. On the
   * first pass previous is null, so at least one attempt is always made.
   */
  public static void advanceWcn(SyncValue ref, final Wcn wcnValue) {
    if (wcnValue == null)
      return;
    Wcn current = (Wcn) ref.get();
    if (current != null && wcnValue.compareTo(current) <= 0)
      return;
    WcnCondition event = new WcnCondition(wcnValue);
    Wcn previous = null;
    // retry until the update succeeds; give up when the value stops moving
    while (true) {
      if (Util.equals(previous, ref.get()) && ref.get() != null) {
        Log.warn("ArtifactCache: Missing WCN " + wcnValue);
        break;
      }

      previous = (Wcn) ref.get();
      if (ref.tryUpdate(event, 1000))
        break;
    }
  }

  /**
   * Returns null when no row holds the value for the key.
   */
  public IssueRecord findValues(TypedKey key, Object value) {
    int ref = findByValue(key, value);
    if (ref < 0) return null;
    IssueRecord v = new IssueRecord(values.getKeys());
    return fetch(ref, v) ? v : null;
  }
}
