package app.issue;

import org.almworks.util.TypedKey;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Failure;
import org.almworks.util.Log;

/**
 * Mediator between the IDE and the data source.
 * Protects data consistency by locking the items of an artifact while they are being updated.
 */
public class IssueStore {
  /**
   * The logger also serves as the attribute key under which from() looks the store up.
   */
  public static final Logger log = Logger.create(IssueStore.class);

  /**
   * Maps each artifact to a pair of the thread that first locked it and the set of keys it holds.
   * Guarded by its own monitor. An entry is removed once its key set empties.
   */
  private final Map lockedItems = Collections15.hashMap();
  private final Map sessionCache = Collections15.hashMap();
  private final StoreViewDelegate storeView = new StoreViewDelegate(this);

  final ComponentContainer container;

  public final Runnable updateTask;
  /**
   * The context that the writers of downloaded issues work in.
   */
  final ContextHolder writeContext;

  public IssueStore(ComponentContainer container) {
    updateTask = new BackgroundTask(this);
    this.container = container;
    writeContext = newContext();
  }

  public Artifact getContext() {
    AbstractProvider project = (AbstractProvider) container.get(AbstractProvider.class);
    assert project != null : container;
    Artifact context = project.getProjectKey();
    assert context != null : project;
    return context;
  }

  public JiraContext getDatabaseSource() {
    AbstractProvider host = (AbstractProvider) container.get(AbstractProvider.class);
    // Returns null when the host is not an IssueSource, so callers must handle a missing core
    // context.
    if (!(host instanceof IssueSource)) {
      return null;
    }
    return ((IssueSource) host).getCoreContext();
  }

  public Factory getBackend() {
    Factory backend = (Factory) container.get(Factory.ROLE);
    assert backend != null : container;
    return backend;
  }

  public Object getComponent(TypedKey klass) {
    Object o = container.get(klass);
    assert o != null : klass + " " + container;
    return o;
  }

  final IssueSession beginTransaction() {
    IssueSession transaction = getBackend().openSession();
    return transaction;
  }

  /**
   * Locks the item, saves its changes to the database and updates the cache.
   * @return pair of the updated value and the change, or <code>null</code> if failed
   */
  public ComponentPair /* <ArtifactValue, Wcn> */ updateItem(final Object key, final IssueValueProvider handler, final ChangeApplier changeModifier) {
    // Locking uses handler.normalizeObject(key), not the raw key, so requests that map to the same lock key
    // wait for each other.
    Artifact issueClass = handler.getSource();
    Object lockKey = handler.normalizeObject(key);
    lock(issueClass, lockKey);
    try {
      // One-element arrays act as out-parameters that the task fills in. The exception slot
      // carries an interruption out of the retried task.
      final ArtifactValue[] result = { null };
      final Wcn[] changeResult = { null };
      final InterruptedException[] exception = { null };
      IssueLoadTask task = new IssueLoadTask(this, lockKey, handler, key, changeModifier, result, changeResult, exception);
      // On false the caller gets null, and the finally block still releases the lock.
      boolean success = FieldUtils.runWithRetries(15, task, updateTask);
      if (!success) {
        Log.warn("cannot update database with " + key + " (" + handler + ")");
        return null;
      } else if (exception[0] != null) {
        // Restore the interrupt flag before rethrowing the captured InterruptedException
        // undeclared, so callers further up still see the interruption.
        Thread.currentThread().interrupt();
        throw sneakyThrow(exception[0]);
      }

      assert result[0] != null;
      return ComponentPair.of(result[0], changeResult[0]);
    } finally {
      unlock(issueClass, lockKey);
    }
  }

  /**
   * Uses the same lock-and-retry scheme as updateItem, but locks on the item itself. Returns null
   * when runWithRetries reports failure.
   */
  public Wcn deleteItem(final Object item, IssueValueProvider handler) {
    Artifact issueClass = handler.getSource();
    lock(issueClass, item);
    try {
      Wcn[] changeResult = { null };
      QueryResultTask task = new QueryResultTask(this, item, handler, changeResult);
      boolean success = FieldUtils.runWithRetries(15, task, updateTask);
      if (!success) {
        Log.warn("cannot delete " + item + " (" + handler + ")");
        return null;
      }
      return changeResult[0];
    } finally {
      unlock(issueClass, item);
    }
  }

  public Wcn runWithTransaction(Artifact link, Object linkedKey, IssueValueProvider handler) {
    FieldValue linkValue = link.getFieldValue();
    Object linkKey = handler.readValue(linkValue.getArtifactValue());
    Artifact issueClass = handler.getSource();
    // A link whose value yields no key is processed without any lock.
    boolean locked = linkKey != null;
    if (locked) lock(issueClass, linkKey);
    try {
      IssueSession transaction = beginTransaction();
      prepareRequest(linkValue, transaction, handler, linkedKey);
      transaction.commit();
      return transaction.getResult();
    } catch (IssueRequestFailure e) {
      throw new Failure(e);
    } finally {
      if (locked)
        unlock(issueClass, linkKey);
    }
  }

  /**
   * Writes the issue as updateItem does. The pair holds the written issue and the items of the
   * update (that issue), or is null when the write failed.
   */
  public Pair open(Object key, IssueValueProvider handler, ChangeApplier changeModifier) {
    ComponentPair updated = updateItem(key, handler, changeModifier);
    if (updated == null)
      return null;
    Object issue = updated.getFirst();
    return Pair.create(issue, updated.getSecond() == null ? null : new UpdateResult(Collections.singletonList(issue)));
  }

  public ComponentPair updateItemWithSelf(Object key, IssueValueProvider handler) {
    ChangeApplier c = (handler instanceof ChangeApplier) ? (ChangeApplier) handler : null;
    return updateItem(key, handler, c);
  }

  final ArtifactSink prepareRequest(FieldValue actual, IssueSession tnsx, IssueValueProvider handler, Object linkedKey) {
    ArtifactSink sink = actual.hasFlag(Flags.PREFERRED)
      ? tnsx.getSink(actual, Flags.PREFERRED)
      : tnsx.getSink(actual, Flags.DEFAULT);
    handler.storeFieldsObject(sink, linkedKey, storeView);
    return sink;
  }

  /**
   * Given a link to another issue, returns <code>FieldValue</code> that corresponds to this issue.
   * The issue may not exist in the database; in that case, it is created <b>locally</b>.
   */
  public FieldValue getOrCreate(Object key, IssueValueProvider handler, Object defaultLinkedKey) {
    // Unlocked fast path. The lookup is repeated under the lock so that two callers cannot both
    // create the same issue.
    FieldValue issue = findCached(key, (ViewFactory2) handler);
    if (issue != null)
      return issue;
    Artifact issueClass = handler.getSource();
    lock(issueClass, key);
    try {
      issue = findCached(key, (ViewFactory2) handler);
      if (issue != null)
        return issue;
      IssueSession tnsx = beginTransaction();
      ArtifactSink request = newRequest(tnsx, handler, defaultLinkedKey);
      tnsx.commit();
      return request.getFieldValue();
    } catch (IssueRequestFailure e) {
      throw new Failure(e);
    } finally {
      unlock(issueClass, key);
    }
  }

  /**
   * As getOrCreate, for callers that handle an interrupted wait for the lock themselves.
   */
  public FieldValue getOrCreateInterruptibly(Object key, IssueValueProvider handler, Object defaultLinkedKey) throws InterruptedException {
    return getOrCreate(key, handler, defaultLinkedKey);
  }

  public FieldValue lookup(Object key, ViewFactory2 factory) {
    Bootstrap.ensureStarted();
    return findCached(key, factory);
  }

  ArtifactSink newRequest(IssueSession tnsx, IssueValueProvider handler, Object defaultLinkedKey) {
    ArtifactSink request = tnsx.createSink();
    request.set(IssueAttributes.CONTEXT, getContext());
    request.set(IssueAttributes.SOURCE, handler.getSource());
    handler.writeValue(request, defaultLinkedKey, storeView);
    return request;
  }

  /**
   * As lock, for callers that handle an interrupted wait themselves.
   */
  void lockInterruptibly(Artifact artifact, Object key) throws InterruptedException {
    lock(artifact, key);
  }

  /**
   * Dropping an emptied entry frees the artifact for other threads. notifyAll wakes every waiter
   * so each one rechecks its own key.
   */
  void unlock(Artifact artifact, Object key) {
    synchronized (lockedItems) {
      Set set = (Set) ((ComponentPair) lockedItems.get(artifact)).getSecond();
      if (set == null) {
        assert false : artifact;
        return;
      }
      assert set.contains(key) : key;
      set.remove(key);
      if (set.isEmpty()) {
        lockedItems.remove(artifact);
      }
      lockedItems.notifyAll();
    }
  }

  /**
   * Blocks until the key is free and no other thread owns the artifact. Not reentrant: locking a
   * key this thread already holds waits on itself. Interruption is rethrown undeclared.
   */
  void lock(Artifact artifact, Object key) {
    synchronized (lockedItems) {
      while (true) {
        if (!isLockedByOther(artifact, key))
          break;
        try {
          lockedItems.wait();
        } catch (InterruptedException e) {
          throw sneakyThrow(e);
        }
      }
      ComponentPair pair = (ComponentPair) lockedItems.get(artifact);
      if (pair == null) {
        // The first locker becomes the owner thread and stays owner until unlock removes the
        // emptied entry.
        pair = ComponentPair.of(Thread.currentThread(), Collections15.hashSet(4));
        lockedItems.put(artifact, pair);
      }
      Set keys = (Set) pair.getSecond();
      keys.add(key);
    }
  }

  /**
   * The caller must hold the lockedItems monitor. While an artifact has keys, only its owner
   * thread may add more, and never a key already held.
   */
  private boolean isLockedByOther(Artifact artifact, Object item) {
    assert Thread.holdsLock(lockedItems);
    ComponentPair pair = (ComponentPair) lockedItems.get(artifact);
    if (pair == null) {
      return false;
    }
    Set keys = (Set) pair.getSecond();
    return keys.contains(item) || pair.getFirst() != Thread.currentThread() && !keys.isEmpty();
  }

  FieldValue findCached(final Object linkedKey, final ViewFactory2 factory) {
    ArtifactValue item = factory.createBinding(linkedKey, newContext());
    return item != null ? item.getFieldValue() : null;
  }

  public ContextHolder newContext() {
    return new ContextHolder(container, sessionCache);
  }

  /**
   * A new query over the items of the store.
   */
  public ItemQuery createQuery() {
    return ItemQuery.create(getBackend());
  }

  public IssueProvider getStoreView() {
    return storeView;
  }

  final void clearCache() {
    synchronized (sessionCache) {
      sessionCache.clear();
    }
  }

  /**
   * Forgets what the cache of the operations holds, which may include the deleted item.
   */
  public void remove(Artifact item) {
    clearCache();
  }

  public Wcn deleteAll(Collection col, IssueValueProvider type) {
    Artifact issueClass = type.getSource();
    ChangeSet2 res = new ChangeSet2();
    BulkActionTask task = new BulkActionTask(this, col, issueClass, type, res);
    // The result is whatever the task collected in res, whether or not runWithRetries succeeded.
    FieldUtils.runWithRetries(15, task, updateTask);
    return res.build();
  }

  public static IssueStore from(IssueSource localIdeStore) {
    return (IssueStore) localIdeStore.getCoreContext().getAttribute(log);
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The generic cast is unchecked at runtime, so the original exception propagates as is. The
    // RuntimeException return type lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
