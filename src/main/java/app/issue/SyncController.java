/*
 * Drives synchronization for one connection. performSync checks the store and the scope, then
 * queues a SyncRunnable on a background executor. doSync either downloads right away the queries
 * named in the scope's upload map, or loads the current user, checks the remote API and loads
 * metadata on a full or first sync, runs the sync job and stores the newest sync state. Labels the
 * metadata load could not place go to the request queue, either at once or, when their project is
 * still pending, through a throttled retry.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;

public class SyncController extends Matcher2 implements Synchronizer {
  public static final Logger LOG = Logger.create(SyncController.class);

  final ObservableFlag flag = new ObservableFlag(false);
  final JiraConnection connection;
  /**
   * Created on the first getHandler call and reused after that.
   */
  private Cache cache;
  /**
   * Values kept between runs, and the listeners of the refreshes that requestRefresh asks for.
   */
  private final SessionContext sessionContext = new SessionContext();
  private final RefreshDispatcher dispatcher = new RefreshDispatcher();
  /**
   * Labels of the current metadata update that the store holds and the server no longer listed.
   */
  private final List unknownLabels = Collections15.arrayList();
  /**
   * Reset from the connection on each performSync; updateLabels passes it to the label field.
   */
  IssueStore store;
  /**
   * Why the last sync failed, or null when it did not; the main window shows it.
   */
  volatile String problem;
  /**
   * Holds one pair of labels and project that is waiting for its project; each set replaces the
   * earlier pair, so only the newest is kept.
   */
  private final AtomicReference<Pair<List<String>, Artifact>> pending = new AtomicReference<Pair<List<String>, Artifact>>(null);
  /**
   * Built with 1000L and a DeferredTask for this controller; handleResults triggers or cancels it,
   * and retryPending triggers it again.
   */
  private final Throttle throttle = new Throttle(1000L, BackgroundExecutor.forClass(SyncController.class), new DeferredTask(this));

  public SyncController(JiraConnection connection, Environment environment) {
    super(environment);
    this.connection = connection;
  }

  protected void unsupported() {
    throw new UnsupportedOperationException();
  }

  public void sync(IssueScope scope) {
    performSync(scope, null);
  }

  public Cache getHandler() {
    // Bootstrap has to be started before the cache is built; every later call returns the same
    // cache.
    Bootstrap.ensureStarted();
    if (cache == null) {
      cache = new DefaultCache(sessionContext, dispatcher);
    }
    return cache;
  }

  public boolean performSync(IssueScope scope, ActionHandler calculate_version_id_later) {
    // A null store fails the assertion when assertions are on; otherwise the call returns false
    // and nothing is queued.
    store = connection.getDisplayOptions();
    if (store == null) {
      assert false : this;
      return false;
    }
    // A scope that does not accept this connection's key is declined with false.
    if (!scope.accepts(connection.getKey())) {
      return false;
    }

    // true only means the work was queued, not that the sync succeeded.
    BackgroundExecutor.execute(this, new SyncRunnable(this, scope, calculate_version_id_later));
    return true;
  }

  Pair doSync(IssueScope scope) {
    // A connection whose flags are not enabled returns null instead of a pair and does no work.
    if (!((FeatureFlags) connection.getFlags().get()).isEnabled()) return null;
    LiteSearchLoader searchLoader = connection.getPermissions();
    // A failed permission search ends the sync with the loader's reason.
    if (!searchLoader.search(connection, progress, connection.getSettings().getIssueFilter())) {
      throw new SoapProblemException(searchLoader.getReason());
    }

    // An upload map in the scope turns this run into an immediate download of just those entries,
    // and the metadata and sync job steps are skipped.
    Map toUpload = (Map) scope.getAttribute(LabelParams.key);
    if (toUpload != null) {
      queueUpload(toUpload);
    } else {
      loadRemoteState();
      Progress monitor = new Progress();
      progress.addChild(monitor);
      // The API check and metadata load run on a full or first sync. Others pass onlyNew = true
      // to the job.
      if (scope.isFullSync() || connection.getSyncState().isEmpty()) {
        checkRemoteApi(monitor);
        loadMetadata(monitor);
      }
      // This listener has no parent value; applyResult reads the sync state it collected.
      NewestDateListener listener = new NewestDateListener(this, null);
      runSync(scope, monitor, listener);
      applyResult(listener);
      // read again with the user's name as the sync stored it, which the user's own entries show
      loadRemoteState();
    }
    // Both branches return the same pair (true, null).
    return Pair.create(true, null);
  }


  private void checkRemoteApi(Progress monitor) {
    JiraClient client = connection.getClient(DownloadType.SYNCHRONIZATION);
    // The API check takes .05 of the monitor and the metadata load .60.
    Progress childMonitor = monitor.createSubtask(.05f, "Checking remote API");
    boolean ok;
    try {
      ok = client.testConnection(environment);
    } finally {
      // Marked done even when the test throws.
      childMonitor.setDone();
    }
    RemoteApiMonitor apiMonitor = (RemoteApiMonitor) connection.getAttribute(RemoteApiMonitor.ROLE);
    // The result is recorded for this key only when an API monitor is attached.
    if (apiMonitor != null)
      apiMonitor.setEnabled(connection.getKey(), ok);
  }

  private void loadMetadata(Progress monitor) {
    JiraClient client = connection.getClient(DownloadType.SYNCHRONIZATION);
    Progress childMonitor = monitor.createSubtask(.60f, "Loading metadata");
    try {
      loadMetadataInto(client, childMonitor);
    } catch (RemoteApiDisabledException e) {
      // can ignore well
    } catch (SoapFaultException e) {
      // Only a plain SoapFaultException is ignored; a subclass is rethrown, and the monitor is
      // then not marked done.
      if (e.getClass() != SoapFaultException.class)
        throw e;
    }
    childMonitor.setDone();
  }

  private void runSync(IssueScope scope, Progress monitor, NewestDateListener listener) {
    IssueSyncJob job = createSyncJob(listener, !scope.isFullSync());
    // The job's progress is attached before startUpdate, so it shows from the first step.
    monitor.addChild(job.createProgress());
    job.startUpdate();
  }

  private void applyResult(NewestDateListener listener) {
    SyncState syncState = listener.getResult();
    // A null result keeps the sync state already stored.
    if (syncState != null)
      connection.setSyncState(syncState);
  }

  private IssueSyncJob createSyncJob(NewestDateListener listener, boolean onlyNew) {
    JiraClient client = connection.getClient(DownloadType.SYNCHRONIZATION);
    SyncState oldState = connection.getSyncState();
    Set monitoredKeys = connection.getMonitoredKeys();
    // The loader starts from the old state and the monitored keys; onlyNew is passed on to it.
    ServerChangeReloader loader = new ServerChangeReloader(oldState, monitoredKeys, environment, onlyNew);
    return connection.createPanel(environment, listener, client, loader);
  }

  /**
   * Each key is a field value whose bound string is a query, and keys without one are skipped. The
   * parent goes to the listener only when exactly one query results; with two queries it is reset
   * to null.
   */
  private void queueUpload(Map toUpload) {
    List queries = Collections15.arrayList(toUpload.size());
    IssueFields bindings = connection.getContainer().fieldBindings;
    FieldValue parent = null;
    for (Object o : toUpload.keySet()) {
      FieldValue fieldValue = (FieldValue) o;
      String query = bindings.getStringValue(fieldValue);
      if (query != null) {
        queries.add(query);
        parent = fieldValue;
      }
    }
    if (queries.size() > 0) {
      if (queries.size() != 1) parent = null;
      RssQuery reloader = new RssQuery(queries, environment, true);
      DownloadType type = DownloadType.IMMEDIATE_DOWNLOAD;
      IssueSyncJob job = connection.createPanel(environment, new NewestDateListener(this, parent), connection.getClient(type), reloader);
      progress.addChild(job.createProgress());
      job.startUpdate();
    }
  }

  private void loadRemoteState() {
    SettingsHolder holder = new SettingsHolder(connection.currentSettings());
    // Without current settings no user is loaded.
    if (!holder.isPresent()) return;
    String settings;
    try {
      settings = holder.get();
    } catch (MissingValueException e) {
      // isPresent was true, so a missing value is unexpected; with assertions off the user load is
      // skipped.
      assert false;
      return;
    }
    connection.getUser().loadCurrentUser(settings, connection.getDisplayOptions());
  }

  private void loadMetadataInto(JiraClient client, Progress monitor) {
    MetadataLoader3 customFieldLoader = new MetadataLoader3(this);
    client.fetchFilteredIssues(customFieldLoader, monitor, environment, projectIds(connection.getMonitoredKeys()));
    // These three steps read what the loader collected during the fetch, so they have to run after
    // it.
    updateFields(client, customFieldLoader.getCustomFields());
    updateLabels(customFieldLoader.getLabels(), customFieldLoader.getUpdateContext());
    handleResults(customFieldLoader.getUnknownLabels(), customFieldLoader.getUpdateContext());
  }

  /**
   * The chosen projects' ids, which the settings keep as text, as the numbers that the metadata
   * load keeps the chosen projects by; null when all projects are chosen.
   */
  private static Set projectIds(Set keys) {
    if (keys == null)
      return null;
    Set ids = Collections15.hashSet();
    for (Object key : keys)
      ids.add(Integer.valueOf(Util.toInt((String) key, -1)));
    return ids;
  }

  private void updateLabels(Map labels, UpdateContext updateContext) {
    CustomFieldManager configs = connection.getRequestState();
    LabelField labelField = connection.getContainer().customFieldAttributes.labels;
    for (Object o : labels.entrySet()) {
      Map.Entry entry = (Map.Entry) o;
      String id = (String) entry.getKey();
      Collection value = (Collection) entry.getValue();
      // A null collection counts as empty, so the field is populated with no labels.
      if (value == null)
        value = Collections.emptyList();

      ConfiguredField field = (ConfiguredField) configs.getField(id);
      if (field == null) {
        Log.warn("got labels for unknown field: " + id);
        continue;
      }

      // A field of another kind is recreated as a labels field with the same name under this
      // update context; if that still gives no text list, its labels are skipped.
      if (!(field instanceof TextListField)) {
        FieldType2 fieldType = FieldType2.LABELS;
        String fieldProperties = field.getName();
        field = configs.createField(id, fieldType, fieldProperties, "com.atlassian.jira.plugin.labels:labels", updateContext);
        if (!(field instanceof TextListField)) {
          Log.warn("cannot update labels for " + field);
          continue;
        }
      }

      TextListField labelsField = (TextListField) field;
      labelField.populateWithCallback(field, store, value, updateContext, new LabelCallback(this, labelsField, labelField));
    }
  }

  /**
   * Synchronized together with takeUnknownLabels, so labels are never added while the list is
   * being copied and cleared.
   */
  synchronized void addUnknownLabels(Collection labels) {
    unknownLabels.addAll(labels);
  }

  /**
   * The unknown labels collected so far; the list starts empty again.
   */
  synchronized List takeUnknownLabels() {
    List labels = Collections15.arrayList(unknownLabels);
    unknownLabels.clear();
    return labels;
  }

  private void handleResults(List unknownLabels, UpdateContext updateContext) {
    Artifact project = updateContext.getArtifact();
    // With no project, the labels go to the request queue at once; the throttle and any pending
    // pair are cleared first, so an older pair is not queued again later.
    if (project == null) {
      throttle.cancel();
      pending.getAndSet(null);
      connection.getRequestQueue().enqueue(unknownLabels);
    } else {
      // Otherwise the pair replaces any earlier pending one and the throttle is triggered.
      pending.getAndSet(Pair.<List<String>, Artifact>create(unknownLabels, project));
      throttle.trigger();
    }
  }

  private void updateFields(JiraClient client, Map processors) {
    // ids maps each local id to its configured field; localIds joins those entries with the
    // processors.
    Map ids = ConfiguredField.INDEX.lookupAll(processors.keySet());
    Map localIds = MapUtil.join(ids, processors);
    Map resolveKeys = client.fetchFieldValues(ids.keySet(), localIds, environment);
    if (resolveKeys != null) {
      IssueFieldContext context = connection.getContainer();
      for (Object o : resolveKeys.entrySet()) {
        Map.Entry entry = (Map.Entry) o;
        String localId = (String) entry.getKey();
        // A null local id sets the remote id on the connection key; any other key sets it on the
        // matching field.
        if (localId == null) {
          context.setRemoteId(connection.getKey(), (String) entry.getValue());
        } else {
          ConfiguredField field = (ConfiguredField) ids.get(localId);
          context.setRemoteId(field, (String) entry.getValue());
        }
      }
    }
  }

  final void retryPending() {
    Pair<List<String>, Artifact> p = pending.getAndSet(null);
    if (p == null)
      return;
    List<String> labels = p.getFirst();
    Artifact project = p.getSecond();
    if (project != null && ((Factory) ServiceLocator.get(Factory.class)).getArtifactMonitor().isPending(project)) {
      // While the project is still pending, the pair is put back and the throttle retries.
      // compareAndSet restores it only if no newer pair arrived in the meantime, so a newer one is
      // never overwritten.
      pending.compareAndSet(null, p);
      throttle.trigger();
    } else {
      // With no project, or once it is no longer pending, the labels are queued.
      connection.getRequestQueue().enqueue(labels);
    }
  }

  public String describeServer() {
    WorkspaceService jiraWorkspaceService = (WorkspaceService) ServiceLocator.get(WorkspaceService.ROLE);
    assert jiraWorkspaceService != null;
    ConnectionManager manager = jiraWorkspaceService.getConnectionManager();
    return manager.getDisplayName(connection.getKey().getId());
  }

  public void requestRefresh() {
    // No refresh is dispatched before a sync has stored a state.
    if (!connection.getSyncState().isEmpty()) {
      dispatcher.dispatch(RefreshType.SYNC, RefreshType.VIEW);
    }
  }

  public static EventAction toStatusCategory(AuthException e_auth) {
    UploadError type = null;

    // Only typed-service and SOAP exceptions carry an error type; any other exception, or a null
    // type, gives null.
    if (e_auth instanceof TypedServiceException) {
      type = ((TypedServiceException) e_auth).getErrorType();
    } else if (e_auth instanceof SoapException) {
      type = ((SoapException) e_auth).getReason();
    }
    if (type == null)
      return null;
    return mapStatus(type);
  }

  private static EventAction mapStatus(UploadError type) {
    // Some errors share an action: an attachments upload, a generic update and a failed move all
    // give UPLOAD_FAILED, and missing or invalid data both give INVALID_DATA.
    switch (type) {
      case ATTACHMENTS_UPLOAD:
        return EventAction.UPLOAD_FAILED;
      case COMPATIBILITY:
        return EventAction.INCOMPATIBLE;
      case CONFLICT:
        return EventAction.CONFLICT;
      case GENERIC_UPDATE:
        return EventAction.UPLOAD_FAILED;
      case ACCESS_DENIED:
        return EventAction.ACCESS_DENIED;
      case MISSING_DATA:
        return EventAction.INVALID_DATA;
      case REPETITIVE_UPLOAD:
        return EventAction.REPEATED_UPLOAD;
      case INVALID_DATA:
        return EventAction.INVALID_DATA;
      case ISSUE_NOT_FOUND:
        return EventAction.NOT_FOUND;
      case MOVE_FAILED:
        return EventAction.UPLOAD_FAILED;
      default:
        // An unmapped type fails the assertion when assertions are on; otherwise null is returned.
        assert false : type;
        return null;
    }
  }
}
