package app.issue;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;

import org.almworks.util.Collections15;

/**
 * An item of the local store and its history. The current version is the one written last; the
 * versions written under a flag other than DEFAULT or LATEST are also kept under that flag. BASE
 * holds the server version that the local edits started from, REMOTE the latest one received from
 * the server and LOCAL the local edits.
 */
public class StoreItem implements FieldValue, ItemHistory, FieldType {
  private final LocalStore store;
  private final long id;
  private boolean createdLocally;
  private final Map versions = Collections15.hashMap();
  private StoreVersion current;
  private ExportState typeInfo;
  private PendingChange change;
  private TaskStatus status;
  private ItemLoader loader;
  private ValueWriter writer;

  StoreItem(LocalStore store, long id, boolean createdLocally) {
    this.store = store;
    this.id = id;
    this.createdLocally = createdLocally;
  }

  public long getId() {
    return id;
  }

  public long getOid() {
    return id;
  }

  public FieldValue getFieldValue() {
    return this;
  }

  public ItemHistory getHistory() {
    return this;
  }

  public synchronized boolean exists() {
    return current != null && !current.isDeleted();
  }

  public synchronized boolean isLoaded() {
    return current != null;
  }

  /**
   * True for the record of a new issue (made with the LinkKey of its form by IssueFactory) that has
   * no version from the server yet; its local edits keep the record as made as their base.
   */
  public synchronized boolean isNew() {
    return createdLocally && !versions.containsKey(Flags.REMOTE) && current != null
      && current.get(LinkKey.KEY) != null;
  }

  public synchronized ArtifactValue getCurrent() {
    return current;
  }

  public ArtifactValue getArtifactValue() {
    return getCurrent();
  }

  /**
   * The version under the flag; REMOTE, KEY (the version that holds the server's issue key),
   * PRIMARY and PREFERRED (that a download writes while local edits wait, see put) give the
   * server's version as getState(false) does.
   */
  public synchronized ArtifactValue getVersion(Object flag) {
    if (flag == null || flag == Flags.DEFAULT || flag == Flags.LATEST)
      return current;
    if (flag == Flags.REMOTE || flag == Flags.KEY || flag == Flags.PRIMARY || flag == Flags.PREFERRED)
      return getState(false);
    return (ArtifactValue) versions.get(flag);
  }

  public ArtifactValue getVersion(Flags version) {
    return getVersion((Object) version);
  }

  /**
   * PREFERRED: the item has local edits, so what the server sends is written under it (see put).
   */
  public synchronized boolean hasFlag(Flags version) {
    return versions.containsKey(version == Flags.PREFERRED ? Flags.LOCAL : version);
  }

  public synchronized ArtifactValue getState(boolean local) {
    if (local) {
      ArtifactValue edited = (ArtifactValue) versions.get(Flags.LOCAL);
      return edited != null ? edited : current;
    }
    ArtifactValue server = (ArtifactValue) versions.get(Flags.REMOTE);
    if (server == null)
      server = (ArtifactValue) versions.get(Flags.BASE);
    return server != null || isNew() ? server : current;
  }

  public String getDisplayName() {
    ArtifactValue value = getCurrent();
    Object name = value == null ? null : value.get(IssueAttributes.NAME);
    if (name == null && value != null)
      name = value.get(IssueAttributes.KEY);
    return name != null ? String.valueOf(name) : "#" + id;
  }

  public String getName() {
    ArtifactValue value = getCurrent();
    Object name = value == null ? null : value.get(IssueAttributes.NAME);
    return name == null ? null : String.valueOf(name);
  }

  public Issue getOwner() {
    ArtifactValue value = getCurrent();
    return value == null ? null : (Issue) value.get(IssueAttributes.OWNER, Issue.class);
  }

  public Object getAttribute(Class type) {
    return type.isInstance(this) ? this : null;
  }

  /**
   * The store keeps no icons; items shown with an icon get it from their renderer.
   */
  public Icon getIcon() {
    return null;
  }

  /**
   * The fields changed locally (LOCAL against BASE) and on the server (REMOTE against BASE).
   * Without a base version there are no changes to compare: null, or an empty info with create.
   */
  public synchronized ConflictInfo getChanges(boolean create) {
    StoreVersion base = (StoreVersion) versions.get(Flags.BASE);
    if (base == null)
      return create ? new ConflictInfo(null, null) : null;
    return new ConflictInfo(changesFrom(base, (StoreVersion) versions.get(Flags.LOCAL)),
      changesFrom(base, (StoreVersion) versions.get(Flags.REMOTE)));
  }

  private static Map changesFrom(StoreVersion base, StoreVersion changed) {
    Map changes = Collections15.hashMap();
    if (changed == null)
      return changes;
    Set keys = Collections15.hashSet(base.getValues().keySet());
    keys.addAll(changed.getValues().keySet());
    for (Iterator it = keys.iterator(); it.hasNext();) {
      Object key = it.next();
      Object value = changed.get(key);
      // an array of the same values written again is no change
      if (!Objects.deepEquals(base.get(key), value))
        changes.put(key, value);
    }
    return changes;
  }

  /**
   * The pending change and the upload status are made on the first request with create; the
   * writer is kept for the item by the code that makes it.
   */
  public synchronized PendingChange getChange(boolean create) {
    if (change == null && create)
      change = new PendingChange(this);
    return change;
  }

  public synchronized TaskStatus getStatus(boolean create) {
    if (status == null && create)
      status = new TaskStatus(this);
    return status;
  }

  public synchronized ItemLoader getLoader(boolean create) {
    if (loader == null && create)
      loader = new ItemLoader(this);
    return loader;
  }

  public synchronized ExportState getTypeInfo() {
    if (typeInfo == null)
      typeInfo = new ExportState();
    return typeInfo;
  }

  public synchronized ValueWriter getWriter(boolean create) {
    return writer;
  }

  /**
   * Makes the version current and, unless written under DEFAULT or LATEST, keeps it under the flag.
   * The first local edit of an item keeps the version it was made from as the base that the local
   * changes are compared against. PRIMARY is the server's version that an upload writes back, such
   * as a new issue's key and id: the server has the item then, and its local edits are based on it.
   */
  synchronized void put(Flags flag, StoreVersion version) {
    if (flag == Flags.PREFERRED) {
      // the server's version, received while local edits wait and written over the server's
      // version before it: kept as REMOTE, which the local edits are checked against for
      // conflicts; the current version takes the server's changes
      StoreVersion before = (StoreVersion) getState(false);
      versions.put(Flags.REMOTE, version);
      if (current != null && before != null) {
        takeChanges(before, version);
        return;
      }
      flag = Flags.DEFAULT;
    }
    // EDIT, a work log entry's local change, is a local edit: the server's version stays apart
    if (flag == Flags.EDIT)
      flag = Flags.LOCAL;
    if (flag == Flags.PRIMARY) {
      // while local edits wait, the current version keeps them and takes the upload's changes
      // (a new issue's key and id) as it takes a download's
      StoreVersion before = (StoreVersion) getState(false);
      createdLocally = false;
      flag = Flags.BASE;
      if (current != null && before != null && versions.containsKey(Flags.LOCAL)) {
        versions.put(Flags.BASE, version);
        takeChanges(before, version);
        return;
      }
    }
    if (flag == Flags.LOCAL && current != null && !versions.containsKey(Flags.BASE))
      versions.put(Flags.BASE, current);
    current = version;
    if (flag != Flags.DEFAULT && flag != Flags.LATEST)
      versions.put(flag, version);
  }

  /**
   * The current version takes the changes of the server's version from before to version.
   */
  private void takeChanges(StoreVersion before, StoreVersion version) {
    Map values = Collections15.hashMap(current.getValues());
    for (Iterator it = changesFrom(before, version).entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      if (e.getValue() == null)
        values.remove(e.getKey());
      else
        values.put(e.getKey(), e.getValue());
    }
    current = new StoreVersion(this, values, version, version.getNumber(), version.isDeleted());
  }

  /**
   * The local edits are settled (uploaded, or the same as the server's): they are dropped with the
   * base they were compared against and the version that their upload wrote, and the current
   * version, the server's, stands.
   */
  synchronized void settle() {
    versions.remove(Flags.LOCAL);
    versions.remove(Flags.BASE);
    versions.remove(Flags.REMOTE);
    versions.remove(Flags.SECONDARY);
  }

  /**
   * The host's part of resolving a conflict: the server's version becomes the base of the local
   * edits, which are written again over it; a field changed on both sides keeps the local value
   * with keepLocal, else the server's. With no local change left the item is settled.
   */
  void rebase(IssueSession session, boolean keepLocal) {
    ConflictInfo changes;
    synchronized (this) {
      StoreVersion remote = (StoreVersion) versions.get(Flags.REMOTE);
      if (remote == null)
        return;
      changes = getChanges(true);
      versions.put(Flags.BASE, remote);
      versions.remove(Flags.REMOTE);
      versions.remove(Flags.LOCAL);
      current = remote;
    }
    ArtifactSink sink = session.getSink(this, Flags.LOCAL);
    Map remoteChanges = changes.getFieldChanges(Flags.REMOTE);
    for (Iterator it = changes.getFieldChanges(Flags.LOCAL).entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      if (keepLocal || !remoteChanges.containsKey(e.getKey()))
        sink.set(e.getKey(), e.getValue());
    }
    session.commit();
    synchronized (this) {
      if (!versions.containsKey(Flags.LOCAL))
        settle();
    }
  }

  LocalStore getStore() {
    return store;
  }

  public String toString() {
    return "item:" + id;
  }
}
