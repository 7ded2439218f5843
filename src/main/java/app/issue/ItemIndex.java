/*
 * Keeps an index from issue rows to the link records that touch them, driven by link transition
 * and removal events. Each event goes through updateLinks into applyChange. applyChange records
 * the link's old end rows, stores or refreshes its entry in idMap and cache through attachChange,
 * and rewires indexMap. It then passes the changed ids to the callback or to a ChangeBatch. idMap,
 * cache and pendingIds are guarded by the idMap lock, and indexMap by its own lock. attach
 * subscribes to events; refreshFor and refreshRow replay the links of one issue row.
 */
package app.issue;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

class ItemIndex implements TransitionListener {
  /**
   * Maps each link's field value to its row in cache; each index from add must equal
   * cache.nextIndex, as asserted.
   */
  private final IndexMap idMap = new IndexMap();
  /**
   * One row per link, holding the source and target issue rows, the type id, the field value and
   * the link name.
   */
  private final ValueTable cache = new ValueTable(IssueLinkService.ALL_KEYS);
  /**
   * Links whose source or target had no issue row when last stored; refreshFor retries them and
   * findByKey searches them.
   */
  private final IntSet pendingIds = new IntSet();
  /**
   * Maps an issue row to its link rows; guarded by its own lock, separate from idMap.
   */
  private final RowIndex indexMap = new RowIndex();
  final ArtifactCache dataStore;
  /**
   * Stores link types under ids; getRowItemFor, getRootRow and getOrderOf read from it.
   */
  private final ArtifactCache defaultStore = new ArtifactCache(IssueColumns.LINK_COLUMNS);
  private final JiraConnector context;
  private final ChangeCallback callback;
  private final Factory eventSource;
  /**
   * Shared change marker raised by onLinkChanged and onIssueChanged and advanced by
   * removeListener.
   */
  private final SyncValue changeSet = new SyncValue(null);

  public ItemIndex(ArtifactCache defaultDataStore, JiraConnector connector, ChangeCallback callback, Factory eventSource) {
    this.dataStore = defaultDataStore;
    this.context = connector;
    this.callback = callback;
    this.eventSource = eventSource;
  }

  /**
   * Start and transition treat the value as new only, step-away treats it as removed, and
   * updateIssueLinks passes both.
   */
  public boolean onTransitionStart(FieldValue oldValue, ArtifactValue newValue) {
    return updateLinks(null, newValue);
  }

  public boolean onTransition(FieldValue oldValue, ArtifactValue newValue) {
    return updateLinks(null, newValue);
  }

  public boolean onStepAway(FieldValue oldValue, ArtifactValue oldVal, ArtifactValue newVal) {
    return updateLinks(oldVal, null);
  }

  public boolean updateIssueLinks(FieldValue oldValue, ArtifactValue oldVal, ArtifactValue newVal) {
    return updateLinks(oldVal, newVal);
  }

  public boolean onLinkChanged(LinkEvent evt) {
    ArtifactCache.raiseWcn(changeSet, evt.getListener());
    return true;
  }

  public boolean onIssueChanged(Wcn listener) {
    ArtifactCache.raiseWcn(changeSet, listener);
    return true;
  }

  /**
   * Returns false only from the interrupt handler, after restoring the thread's interrupt flag.
   */
  private boolean updateLinks(ArtifactValue oldVal, ArtifactValue newVal) {
    try {
      // nothing in this block declares InterruptedException; this keeps the handler below legal
      if (false) throw (InterruptedException) null;
      applyChange(oldVal, newVal, null);
    } catch (InterruptedException e) {
      Log.warn("Thread terminated: " + this);
      Thread.currentThread().interrupt();
      return false;
    }
    return true;
  }

  private void applyChange(ArtifactValue oldVal, ArtifactValue newVal, ChangeBatch changeBatch) {
    // Precondition: a new value is never a deleted one.
    assert newVal == null || !newVal.isDeleted();
    ValueChangeTracker changes = new ValueChangeTracker(dataStore, eventSource);
    // The old value's ends and index are recorded first, so the removal step below targets where
    // the link used to be.
    recordState(oldVal, changes);
    // A pure removal takes the link out of pendingIds, but its entries in idMap and cache remain.
    if (newVal == null && oldVal != null) {
      synchronized (idMap) {
        int row = idMap.indexOf(oldVal.getFieldValue());
        if (row >= 0) pendingIds.remove(row);
      }
    }
    // A new value is attached only when the link manager reports no links for it. A new value with
    // no old one otherwise has only its current state recorded.
    if (newVal != null && !context.getBundle().linkManager.hasLinks(newVal)) {
      attachChange(newVal, changes);
    } else if (oldVal == null) {
      recordState(newVal, changes);
    }

    // Rows set by attachChange gain the link, and rows recorded from the old value lose it. The
    // remove step runs before the add step, so a link whose rows stay keeps them.
    synchronized (indexMap) {
      // A primary index of -1 means the old value had no entry, so there is nothing to remove.
      if (changes.getPrimaryIndex() != -1) {
        int first = changes.getAnchorFirstIndex();
        if (first >= 0) indexMap.removeLink(first, changes.getPrimaryIndex());
        int second = changes.getAnchorSecondIndex();
        if (second >= 0) indexMap.removeLink(second, changes.getPrimaryIndex());
      }
      if (changes.getSecondaryIndex() != -1) {
        // The index grows first so that both end rows can be addressed.
        indexMap.ensureSize(changes.getMaxPrimaryIndex() + 1);
        int first = changes.getPrimaryFirstIndex();
        if (first >= 0) indexMap.addLink(first, changes.getSecondaryIndex());
        int second = changes.getPrimarySecondIndex();
        if (second >= 0) indexMap.addLink(second, changes.getSecondaryIndex());
      }
    }

    // Batch callers collect the ids and report them once through ChangeBatch.apply.
    if (changeBatch == null)
      callback.onChanged(changes.getIds());
    else
      changeBatch.add(changes.getIds());
  }

  private void attachChange(ArtifactValue artifact, ValueChangeTracker tracker) {
    if (artifact != null) {
      LinkManager linkManager = context.getBundle().linkManager;
      Artifact sourceIssue = linkManager.getSourceIssue(artifact);
      Artifact targetIssue = linkManager.getTargetIssue(artifact);

      // If either end is broken, the link's current state is only recorded and no entry is stored
      // or updated.
      if (isBroken(sourceIssue) || isBroken(targetIssue)) {
        recordState(artifact, tracker);
        return;
      }

      // Both ends get a row in the issue index (one that is not loaded yet when it is written), so
      // that the link's row can name them.
      cacheEnd(sourceIssue);
      cacheEnd(targetIssue);
      tracker.setPrimaryIssues(sourceIssue, targetIssue);
      FieldValue fieldValue = artifact.getFieldValue();
      // The link type is stored in defaultStore, and the returned id goes into the link's row.
      int typeId = defaultStore.storeValue(linkManager.getLinkType(artifact));
      String linkName = linkManager.getLinkName(artifact);

      synchronized (idMap) {
        int linkIndex = idMap.indexOf(fieldValue);
        int sourceRowId = tracker.getPrimaryFirstIndex();
        int targetRowId = tracker.getPrimarySecondIndex();
        // A link seen for the first time gets new rows in idMap and cache, and is queued as
        // pending if either end lacks an issue row. A known link leaves pending once both ends
        // have rows.
        if (linkIndex < 0) {
          linkIndex = idMap.add(fieldValue);
          int index = cache.nextIndex();
          assert index == linkIndex;
          if (sourceRowId < 0 || targetRowId < 0)
            pendingIds.add(linkIndex);
        } else {
          if (sourceRowId >= 0 && targetRowId >= 0)
            pendingIds.remove(linkIndex);
        }
        storeIndex(linkIndex, sourceRowId, IssueLinkService.SOURCE_INDEX_KEY);
        storeIndex(linkIndex, targetRowId, IssueLinkService.TARGET_INDEX_KEY);
        cache.set(linkIndex, IssueLinkService.TYPE_INDEX_KEY, typeId);
        cache.set(linkIndex, IssueColumns.ARTIFACT, fieldValue);
        cache.set(linkIndex, IssueLinkService.OPPOSITE_KEY, linkName);
        tracker.setSecondaryIndex(linkIndex);
      }
    }
  }

  private void cacheEnd(Artifact issue) {
    if (issue != null)
      dataStore.removeIfDeleted(issue);
  }

  private boolean isBroken(Artifact artifact) {
    // A null end, or one for which verify throws InvalidItemException, counts as not broken;
    // otherwise broken means its artifact value is deleted.
    if (artifact == null)
      return false;
    try {
      eventSource.verify(artifact.getId());
    } catch (InvalidItemException e) {
      return false;
    }
    return artifact.getFieldValue().getArtifactValue().isDeleted();
  }

  private void storeIndex(int linkIndex, int sourceRowId, TypedKey key) {
    assert Thread.holdsLock(idMap);
    // Any negative row is stored as -1, which refreshRow tests with >= 0.
    cache.set(linkIndex, key, Integer.valueOf(sourceRowId >= 0 ? sourceRowId : -1));
  }

  /**
   * Stores the value's ends as anchors and its cache row as the primary index, or -1 if not
   * indexed. The assertion checks that the stored end rows equal the anchors as sets.
   */
  private void recordState(ArtifactValue value, ValueChangeTracker changes) {
    if (value != null) {
      LinkManager linkManager = context.getBundle().linkManager;
      changes.setAnchorIssues(linkManager.getSourceIssue(value), linkManager.getTargetIssue(value));
      FieldValue fieldValue = value.getFieldValue();
      synchronized (idMap) {
        int index = idMap.indexOf(fieldValue);
        changes.setPrimaryIndex(index);
        if (index != -1) {
          int sourceRowId = (Integer) cache.get(index, IssueLinkService.SOURCE_INDEX_KEY);
          int targetRowId = (Integer) cache.get(index, IssueLinkService.TARGET_INDEX_KEY);
          assert Collections15.hashSet(sourceRowId, targetRowId).equals(Collections15
            .hashSet(changes.getAnchorFirstIndex(), changes.getAnchorSecondIndex()));
        }
      }
    }
  }

  public Collection getRowItems(int rowNumber) {
    // Ids are read under the indexMap lock and items under the idMap lock, one after the other and
    // not nested; null items are skipped.
    int[] ids = getRowIds(rowNumber);
    List rows = Collections15.arrayList();
    synchronized (idMap) {
      for (int row : ids) {
        IssueRecord linkItem = cache.getItem(row);
        if (linkItem != null)
          rows.add(linkItem);
      }
    }
    return rows;
  }

  private int[] getRowIds(int rowNumber) {
    int[] ids;
    synchronized (indexMap) {
      ids = indexMap.getIds(rowNumber);
    }
    return ids;
  }

  public String getLinkLabel(IssueRecord row, int direction, IssueRecord issue, boolean arrow) {
    // The label comes from the issue's forward or backward links column, chosen by arrow alone; a
    // null issue or null label gives "".
    String label = issue != null ? (String) issue.getValue(arrow ? IssueColumns.LINKS_FORWARD : IssueColumns.LINKS_BACKWARD) : null;
    return label != null ? label : "";
  }

  public IssueRecord getRowItemFor(IssueRecord linkItem) {
    return defaultStore.fetchValues((Integer) linkItem.getValue(IssueLinkService.TYPE_INDEX_KEY));
  }

  public IssueRecord getRootRow() {
    return defaultStore.findValues(IssueColumns.LINK_TYPE_ID, Integer.valueOf(-100));
  }

  public int getOrderOf(IssueRecord value) {
    // A null value orders as -1.
    return value == null ? -1 : (Integer) value.getValue(IssueColumns.LINK_TYPE_ID);
  }

  /**
   * Everything registered here is tied to lifespan. The type store follows the link tree
   * expression, link notifications arrive on the default background executor, and data store
   * progress and issue removals are forwarded through adapters.
   */
  public void attach(Lifespan lifespan) {
    IssueFieldContext bundle = context.getBundle();
    WorkspaceService workspace = (WorkspaceService) bundle.lookup(WorkspaceService.ROLE);
    defaultStore.listenWith(lifespan, workspace, bundle.linkManager.getLinkTree().getExpression());
    Factory issues = workspace.getFactory();
    Notifier notifier = createSubscription(bundle, issues);
    Detach sub = notifier.subscribe(BackgroundExecutor.DEFAULT, Artifact.ALL, this);
    lifespan.add(sub);
    dataStore.addListener(lifespan, new ProgressListenerAdapter(this));
    issues.addRemovalListener(lifespan, BackgroundExecutor.DEFAULT, new RemovalListener(this));
  }

  /**
   * The subscription is rooted at the link manager's root and filtered by UnresolvedFilter.
   */
  private Notifier createSubscription(IssueFieldContext bundle, Factory issues) {
    SubscriptionBuilder builder = SubscriptionBuilder.create(issues, true);
    Artifact root = bundle.linkManager.getRoot();
    builder.addSource(root, true);
    builder.prepare();
    SubscriptionBuilder.BuildResult build = builder.build();
    return build.subscribe(new UnresolvedFilter(this));
  }

  /**
   * Pending links are copied under the lock, then, outside it, each one whose source or target
   * matches this row's issue is applied again. This lets links that were waiting for the issue get
   * their rows, and all changes go out in one batch.
   */
  final void refreshFor(int row) throws InterruptedException {
    FieldValue[] pending;
    synchronized (idMap) {
      pending = new FieldValue[pendingIds.size()];
      for (int i = 0; i < pending.length; i++)
        pending[i] = (FieldValue) cache.get(pendingIds.get(i), IssueColumns.ARTIFACT);
    }
    LinkManager linkManager = context.getBundle().linkManager;
    FieldValue value = (FieldValue) dataStore.getValue(row, IssueColumns.ARTIFACT);
    ChangeBatch changeBatch = new ChangeBatch();
    for (FieldValue fieldValue : pending) {
      ArtifactValue newArtifact = fieldValue.getArtifactValue();
      Artifact sourceIssue = linkManager.getSourceIssue(newArtifact);
      Artifact targetIssue = linkManager.getTargetIssue(newArtifact);
      if (FieldUtils.matches(sourceIssue, value) || FieldUtils.matches(targetIssue, value))
        applyChange(null, newArtifact, changeBatch);
    }
    changeBatch.apply(callback);
  }

  public void refreshRow(int row) throws InterruptedException {
    // For a row not marked deleted, live links are applied and deleted ones removed; for a row
    // marked deleted, every link is removed.
    boolean showDeleted = Boolean.TRUE.equals(dataStore.getValue(row, ArtifactCache.DELETED_KEY));
    FieldValue value = (FieldValue) dataStore.getValue(row, IssueColumns.ARTIFACT);
    Collection links = context.getBundle().linkManager.linksOf(value);
    ChangeBatch changeBatch = new ChangeBatch();
    for (Artifact linkArt : (Collection<Artifact>) links) {
      ArtifactValue sync = linkArt.getFieldValue().getArtifactValue();
      if (!showDeleted && !sync.isDeleted())
        applyChange(null, sync, changeBatch);
      else
        applyChange(sync, null, changeBatch);
    }
    // Each linked row's target issue is also added to the batch, so those issues are notified as
    // well.
    int[] ids = getRowIds(row);
    synchronized (idMap) {
      for (int linkItem : ids) {
        int targetRowId = (Integer) cache.get(linkItem, IssueLinkService.TARGET_INDEX_KEY);
        if (targetRowId >= 0) {
          FieldValue linkValue = (FieldValue) dataStore.getValue(targetRowId, IssueColumns.ARTIFACT);
          assert linkValue != null : targetRowId;
          changeBatch.add(new Artifact[]{linkValue});
        }
      }
    }
    changeBatch.apply(callback);
  }

  public FieldValue getRowItem(int row) {
    return (FieldValue) cache.get(row, IssueColumns.ARTIFACT);
  }

  /**
   * Updates both stores for the listener and advances the shared change marker.
   */
  public void removeListener(Wcn listener) {
    defaultStore.updateWcn(listener);
    dataStore.updateWcn(listener);
    ArtifactCache.advanceWcn(changeSet, listener);
  }

  /**
   * Searches only pending links and returns the field values whose stored link name equals
   * opposite; opposite must not be null.
   */
  public List findByKey(String opposite) {
    List list = Collections15.arrayList();
    synchronized (idMap) {
      for (int i = 0; i < pendingIds.size(); i++) {
        int linkItem = pendingIds.get(i);
        String key = (String) cache.get(linkItem, IssueLinkService.OPPOSITE_KEY);
        FieldValue value = (FieldValue) cache.get(linkItem, IssueColumns.ARTIFACT);
        if (key != null && opposite.equals(key))
          list.add(value);
      }
    }
    return list;
  }
}
