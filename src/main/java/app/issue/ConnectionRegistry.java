/*
 * Keeps a cache of workflow transition handlers for each connection stamp and mirrors it into an
 * observable list, which a subscription watches in comparator order. start looks up the workspace
 * service and queues a task on a background executor that subscribes this object to the project's
 * notifier and asks the factory to refresh. Transition and step-enter events add or update a
 * handler, and step-away events remove one. Each change to the list is queued to the shared
 * executor as an upsert or remove task rather than made inline.
 */
package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;
import org.almworks.util.detach.DetachComposite;
import org.almworks.util.detach.Lifespan;

public class ConnectionRegistry implements TransitionListener {
  public static final Logger LOG = Logger.create("jwm");

  final JiraConnectionFactory factory;
  private final WorkflowActionDef store;
  private WorkspaceService workflowService;
  /**
   * Every read and write of this map happens inside synchronized (connectionMap), both in
   * getConnection and when an empty cache is dropped.
   */
  private final Map connectionMap = Collections15.hashMap();
  final ObservableList handlers = ObservableList.create();
  final Subscription subscription;
  final DetachComposite detacher = new DetachComposite();
  private boolean stopped;

  public ConnectionRegistry(IssueFieldContext context, JiraConnectionFactory factory) {
    this.factory = factory;
    store = context.workflowActionDef;
    // The subscription sorts handlers with the handler comparator and belongs to detacher, so
    // detaching that ends it too.
    subscription = SubscriptionFactory.create(detacher, handlers, WorkflowTransitionHandler.COMPARATOR);
  }

  public void start() {
    WorkspaceService workflowService = (WorkspaceService) ServiceLocator.get(WorkspaceService.ROLE);
    // workflowService has to be set before the background task runs, because registerListeners
    // reads it.
    assert workflowService != null;
    this.workflowService = workflowService;
    Lifespan lifespan = Lifespan.FOREVER;
    BackgroundExecutor background = BackgroundExecutor.forOwner(this);
    background.execute(new StartManagerTask(this));
  }

  final void registerListeners() {
    Artifact project = store.getProject();
    Notifier notifier = workflowService.getEvents().getNotifier(project);
    // The notifier subscription is added to detacher as well, so a single detach ends every
    // subscription.
    detacher.add(notifier.subscribe(BackgroundExecutor.forOwner(this), Artifact.ALL, this));
    BackgroundExecutor.EXECUTOR.execute(new RefreshTask3(this));
  }

  private void addConnection(ArtifactValue action) {
    // create is true here, so a stamp seen for the first time gets a new cache.
    KeyedHandleCache cache = getConnection(action, true);
    if (cache == null)
      return;

    ResultRecord transition = store.parseAction(action);
    if (transition == null)
      return;

    // Handlers are keyed by transition id, so a repeated event for the same transition reuses one
    // handler, and the upsert task updates it in place instead of adding it twice.
    WorkflowTransitionHandler entry = cache.getOrCreate(transition.getId(), transition);
    BackgroundExecutor.EXECUTOR.execute(new UpsertConnectionTask(this, entry));
  }

  private void removeConnection(ArtifactValue action) {
    KeyedHandleCache cache = getConnection(action, false);
    if (cache == null)
      return;

    ResultRecord transition = store.parseAction(action);
    if (transition == null)
      return;

    // remove can return null when no handler has this id; the remove task then does nothing.
    WorkflowTransitionHandler entry = cache.remove(transition.getId());
    if (cache.isEmpty()) {
      synchronized (connectionMap) {
        // An empty cache stays mapped while its owner is not closed, so a later add for that stamp
        // reuses it.
        if (((FeatureFlags) cache.getOwner().getFlags().get()).isClosed())
          connectionMap.values().remove(cache);
      }
    }
    BackgroundExecutor.EXECUTOR.execute(new RemoveConnectionTask(this, entry));
  }

  private KeyedHandleCache getConnection(ArtifactValue action, boolean create) {
    FieldValue connectionStamp = (FieldValue) action.get(IssueAttributes.CONNECTION);
    if (connectionStamp == null) {
      // Only the creating path warns; a removal for an action without a connection just returns
      // null.
      if (create) Log.warn("workflow action without connection: " + action);
      return null;
    }

    synchronized (connectionMap) {
      KeyedHandleCache cache = (KeyedHandleCache) connectionMap.get(connectionStamp);
      if (cache == null && create) {
        try {
          // The lookup may block; an interrupt is rethrown unchecked so the event callbacks need
          // no checked exception.
          Connection handle = workflowService.getConnectionManager().findConnection(connectionStamp, true);
          if (handle == null) {
            Log.warn("no connection for workflow action " + action);
            return null;
          } else if (handle instanceof IssueSource) {
            cache = new KeyedHandleCache(((IssueSource) handle).getConnection());
            connectionMap.put(connectionStamp, cache);
          } else {
            Log.warn("connection is not JiraConnection for workflow action " + action);
            return null;
          }
        } catch (InterruptedException e) {
          throw new RuntimeInterruptedException(e);
        }
      }
      return cache;
    }
  }

  public boolean canChange(Revision currentRevision, Revision newRevision) {
    return true;
  }

  public boolean onTransition(FieldValue connectionStamp, ArtifactValue action) {
    addConnection(action);
    return true;
  }

  public boolean markStopped(Revision newRevision) {
    stopped = true;
    return true;
  }

  public boolean onTransitionStart(FieldValue connectionStamp, ArtifactValue action) {
    addConnection(action);
    return true;
  }

  public boolean onStepAway(FieldValue connectionStamp, ArtifactValue action, ArtifactValue step) {
    removeConnection(action);
    return true;
  }

  public boolean onStepEnter(FieldValue connectionStamp, ArtifactValue stepEnter, ArtifactValue action) {
    addConnection(action);
    return true;
  }

  public boolean onEvent(Artifact project) {
    return true;
  }
}
