/*
 * Connects one issue source to a JIRA server. It keeps the current settings in sessionState, one
 * client per download type in sessions, and several helpers: a sync manager, a dependency cache, a
 * request queue and an issue cache. setWriter applies new settings: it drops the old clients,
 * validates the URL, creates the synchronization client at once and leaves the others to a lazy
 * factory. It also decides from the changed keys whether to reset authentication and schedule a
 * sync. Other methods build sync jobs, filter project keys against the store, fetch single issues,
 * upload attachments and record the server's version.
 */
package app.issue;

import org.almworks.util.TypedKey;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.detach.DetachComposite;
import org.almworks.util.detach.Lifecycle;
import org.almworks.util.detach.Lifespan;

public class JiraConnection extends AbstractConnection implements JiraContext, AttributeProvider, IssueContext, FieldSet {
  /**
   * Holds the current ConnectionSettings; it is empty until setWriter first runs, and getWriter
   * asserts that it has a value.
   */
  final Ordering sessionState = Ordering.create(true);
  /**
   * Maps each download type to its client; guarded by its own lock, which also covers
   * sessionFactory.
   */
  private final Map sessions = Collections15.hashMap();
  private final IssueFieldContext config;
  final IssuePrototypeContext services;
  private final ViewModel syncer;
  private final JiraDependencyCache depManager;
  private final RequestQueue requestQueue;
  private final DetachComposite detachables = new DetachComposite();
  private final IntFilter listener = new IssueExistenceChecker(this);
  private final TextMatcher eventListener = new CredentialsValidator(this);
  final LiteSearchLoader syncManager;
  private final TimeSpentCache serverCache;
  /**
   * Null before setWriter succeeds and after clearSessions, which makes getClient throw
   * NotConfiguredException.
   */
  private ClientFactory sessionFactory;
  /**
   * Volatile so that the unlocked first check in getLinks sees a fully set cache.
   */
  private volatile IssueLookup issueCache;
  private final UserCounts userCounts = new UserCounts();
  private SyncState syncState;
  /**
   * Set in stop and read by getFlags, possibly from other threads, hence volatile.
   */
  private volatile boolean stopped;
  private final TaskRegistry backgroundTasks;
  /**
   * The project keys last applied; a change of these clears the syncer view.
   */
  private final Set knownKeys = Collections15.hashSet();
  /**
   * Holds the connection's SupportSetting, when one is set.
   */
  private final Ordering supportModel = Ordering.create(true);
  /**
   * The factory of store filters, and the synchronizer that the connection's container holds.
   */
  final Supplier<CommandFactory> filters = getFilterSource();
  final Supplier syncProvider = () -> getComponent(Synchronizer.ROLE);
  /**
   * Servers older than this only get a warning in logServerInfo, and their version is still
   * stored.
   */
  private static final JiraVersion2 minVersion = JiraVersion2.parse("3.4");
  private JiraVersion2 serverVersion;

  public JiraConnection(IssueSource issueSource, Factory connectionFactory, HistoryTracker historyTracker,
    IssueFieldContext config, IssuePrototypeContext services, Storage storage,
    Initializer initializer, SourceRegistry sourceRegistry, LoaderFactories loaderFactories, TaskRegistry backgroundTasks)
  {
    super(issueSource, connectionFactory, historyTracker, storage);
    this.backgroundTasks = backgroundTasks;
    // The dependency cache, request queue and sync manager each keep their state in their own
    // child of the storage.
    this.depManager = new JiraDependencyCache(this, storage.getChild("depman"));
    this.config = config;
    this.services = services;
    syncer = new ViewModel(this);
    requestQueue = new RequestQueue(this.config, issueSource, storage.getChild("jrq"));

    this.syncManager = new LiteSearchLoader(storage.getChild("sm"), sourceRegistry, loaderFactories.getDefault(), issueSource);
    initializer.register(getAttributeProvider());
    // The last known server version is restored from persistence, so it is available before the
    // server is asked again.
    serverVersion = JiraVersion2.restore(persistence);
    serverCache = new TimeSpentCache(issueSource);
  }

  @Override
  public void setWriter(ConfigStore configStore) {
    // The old settings must be read before sessionState is overwritten below.
    assert configStore != null;

    // previous settings, used to find out which keys have changed
    ConnectionSettings keyOrdering = sessionState.hasValue() ? ((ConnectionSettings) sessionState.getValue()) : null;

    ConnectionSettings settings = new ConnectionSettings(configStore);
    synchronized(sessions) {
      // clearSessions takes the same lock again, which Java's monitors allow; the old clients are
      // closed in the background.
      clearSessions();
      String url = settings.getUrl();
      String loginName = settings.getUsername();
      String password = settings.getPassword();
      boolean authenticate = !settings.isAnonymous();
      boolean permanentCookie = settings.isPermanentCookie();
      // An empty or blank URL fails after the old clients have been cleared, which leaves the
      // connection unconfigured.
      if (url == null || url.trim().length() == 0)
        throw new ConfigurationException("empty URL");
      try {
        // keeps the checked exception reachable for the catch below
        if (false) {
          throw (MalformedURLException) null;
        }
        // The synchronization client is built now, so a malformed URL shows up here as a
        // ConfigurationException; the other download types get theirs from sessionFactory on first
        // use.
        JiraClient validationUser = createClient(url, authenticate, loginName, password, permanentCookie);
        sessions.put(DownloadType.SYNCHRONIZATION, validationUser);
      } catch (MalformedURLException e) {
        throw new ConfigurationException("bad URL [" + url + "]", e);
      }
      sessionFactory = new LazyIntegrationLoader(this, url, authenticate, loginName, password, permanentCookie);
      sessionState.setValue(settings);
    }

    // The sync manager always gets the new settings, even when nothing changed.
    syncManager.refresh(settings);

    // There is nothing to compare on the first call, so it goes straight on to scheduling a sync
    // and updating the keys.
    if (keyOrdering != null) {
      List changedKeys = ConfigUtil.diffKeys(keyOrdering.getConfig(), configStore);
      // If no key changed, or only providerName did, the method returns here and skips the sync
      // and the key update.
      if (changedKeys.size() == 0 || changedKeys.size() == 1 && "providerName".equals(changedKeys.get(0)))
        return;
      boolean authChanged = changedKeys.contains("username") ||
        changedKeys.contains("authenticate") ||
        changedKeys.contains("password");

      // The reindex task runs for any other change, and it is told whether a credential key is
      // among them.
      fireAuthChanged(authChanged);
      // Not when the credentials prompt's answer is saved: the login that asked goes on with it, and
      // the auth context keeps that login's lock and the refused credentials.
      if (authChanged && !AuthenticatingExecutor.isPrompting(getAuthContext())) {
        getAuthContext().clear();
      }
    }
    // A sync is scheduled only while the connection is active.
    if (((ConnectionState) getState().getValue()).isActive())
      scheduleSync();

    updateKnownKeys();
  }

  void scheduleSync() {
    // Passes a fresh copy of the settings and the issue store to the services, which perform the
    // sync.
    services.requestSync(currentSettings(), getDisplayOptions());
  }

  private void fireAuthChanged(boolean authentication) {
    ReindexTask reindexTask = new ReindexTask(this, authentication);
    BackgroundExecutor.forOwner(this).execute(reindexTask);
  }

  /**
   * Compares the settings' project keys as a set, so a change in their order does not clear the
   * syncer.
   */
  private void updateKnownKeys() {
    ConnectionSettings settings = (ConnectionSettings) sessionState.getValue();
    Set keys = settings.getProjectKeys();
    keys = Collections15.hashSet(keys);
    if (!knownKeys.equals(keys)) {
      knownKeys.clear();
      knownKeys.addAll(keys);
      syncer.clear();
    }
  }

  @Override
  public ContentSource getSorter() {
    return sessionState;
  }

  public UserCounts getCounters() {
    return userCounts;
  }

  @Override
  public CustomFieldManager getRequestState() {
    return getSettings().getCacheContext();
  }

  @Override
  public ConfigStore getWriter() {
    // The assertions only run with assertions enabled; without them, a call before setWriter fails
    // on the cast or the getConfig call.
    assert sessionState.hasValue();
    ConnectionSettings values = (ConnectionSettings) sessionState.getValue();
    ConfigStore configStore = values.getConfig();
    assert configStore != null;
    return configStore;
  }

  /**
   * Each call builds new ConnectionSettings over the stored config.
   */
  public ConnectionSettings currentSettings() {
    ConfigStore configStore = getWriter();
    return new ConnectionSettings(configStore);
  }

  @Override
  public IssueSyncJob createPanel(Environment request, LoadCallback2 callback, JiraClient jiraClient, LinkVisitor filter) {
    // Each call gives a new job that is bound to this connection's issue store.
    return new IssueSyncJob(this, getDisplayOptions(), request, callback, jiraClient, filter);
  }

  @Override
  public IssueStore getDisplayOptions() {
    return (IssueStore) getAttribute(IssueStore.log);
  }

  /**
   * Returns the cached client for the type, or creates one from sessionFactory and caches it. This
   * throws NotConfiguredException when there is neither.
   */
  @Override
  public JiraClient getClient(DownloadType downloadType) {
    assert downloadType != null;
    synchronized (sessions) {
      JiraClient fetcher = (JiraClient) sessions.get(downloadType);
      if (fetcher == null) {
        if (sessionFactory == null)
          throw new NotConfiguredException();
        fetcher = (JiraClient) sessionFactory.create();
        sessions.put(downloadType, fetcher);
      }
      assert fetcher != null;
      return fetcher;
    }
  }

  /**
   * Loaded from persistence on first use and then cached.
   */
  public SyncState getSyncState() {
    if (syncState == null)
      syncState = SyncState.load(persistence);
    return syncState;
  }

  /**
   * A successor that is not valid is only logged; it is still kept and saved.
   */
  public void setSyncState(SyncState syncState) {
    SyncState oldState = getSyncState();
    if (!oldState.isValidSuccessor(syncState))
      Log.warn("bad successor sync state: " + oldState + " => " + syncState);
    this.syncState = syncState;
    SyncState.save(syncState, persistence);
  }

  /**
   * The next sync starts from the beginning, and so loads the dependencies again.
   */
  public void resetDependencies() {
    resetSyncState();
  }

  /**
   * Replaces both the cached and the persisted state with the initial one.
   */
  final void resetSyncState() {
    syncState = SyncState.initial();
    SyncState.save(syncState, persistence);
  }

  final JiraClient createClient(String url, boolean authenticate, String loginName, String password, boolean permanentCookie)
    throws MalformedURLException
  {
    JiraClient client;
    // The second argument means anonymous, so it is the opposite of authenticate.
    client = new JiraClient(url, !authenticate, loginName, password, getAuthContext(), JiraConnector.getUserAgent());
    // The client's per-call limit comes from the connector's maximum number of issues per call.
    client.setMaxProjectCount(((JiraConnector) connectionInfo.getConnector()).getMaxIssuesPerCall());
    client.setCredentials((FormatSettings) getComponent(FormatSettings.ROLE),
      (ReaderOptions) getComponent(ReaderOptions.ROLE));
    client.setContext(getTransport());
    client.setListener(eventListener);
    // The boolean option is set only for a permanent cookie; otherwise the client keeps its
    // default.
    if (permanentCookie)
      client.setBooleanOption(true);
    return client;
  }

  @Override
  public Artifact getIssue() {
    return services.getCurrentIssue();
  }

  /**
   * The connection is its own root context, over the item that getIssue gives.
   */
  public IssueContext getRoot() {
    return this;
  }

  public Artifact getArtifact() {
    return getIssue();
  }

  /**
   * Gives null instead of throwing when the stored settings are invalid.
   */
  public String getUsername() {
    try {
      return currentSettings().getUsername();
    } catch(InvalidSettingsException e) {
      return null;
    }
  }

  /**
   * Pairs the username with the anonymous flag; invalid settings give the pair ("", false).
   */
  @Override
  public ComponentPair getErrors() {
    ConnectionSettings lastSettings = new ConnectionSettings(getWriter());
    try {
      return ComponentPair.of(lastSettings.getUsername(), lastSettings.isAnonymous());
    } catch (InvalidSettingsException e) {
      return ComponentPair.of("", false);
    }
  }

  /**
   * Creates the cache lazily with double-checked locking: the fast path reads the volatile field,
   * and the synchronized block builds it only if it is still null.
   */
  @Override
  public IssueLookup getLinks() {
    IssueLookup issueCache = this.issueCache;
    if (issueCache != null)
      return issueCache;
    synchronized(this) {
      if (this.issueCache != null)
        return this.issueCache;
      issueCache = IssueLookup.create((Factory) getComponent(Factory.ROLE),
        config.fieldBindings.labelsField.getKey2(), Integer.class);
      // the connection's own issues: another connection to the same server keeps its copies apart
      issueCache.setSource((Query) getNotifier());
      this.issueCache = issueCache;
    }
    // Every call, not only the first, registers the cache's detach with detachables, and stop
    // detaches all of them.
    assert !this.issueCache.isDetached();
    detachables.add(this.issueCache.getDetach());
    return this.issueCache;
  }

  @Override
  public IntFilter getFieldMap() {
    return listener;
  }

  @Override
  public LiteSearchLoader getPermissions() {
    return syncManager;
  }

  /**
   * The clients are copied out under the lock and closed on a background task, so a slow close
   * does not hold up callers of getClient.
   */
  private void clearSessions() {
    JiraClient[] toClear;
    synchronized (sessions) {
      toClear = (JiraClient[]) sessions.values().toArray(new JiraClient[sessions.size()]);
      sessions.clear();
      sessionFactory = null;
    }

    IntegrationCloser task = new IntegrationCloser(this, toClear);
    BackgroundExecutor.forOwner(this).execute(task);
  }

  @Override
  public IssuePrototypeContext getUser() {
    return services;
  }

  /**
   * The local store that the connection's issues are kept in.
   */
  public Factory getIssueFactory() {
    return (Factory) getComponent(Factory.ROLE);
  }

  /**
   * The connection keeps no revision store; revisions are cached.
   */
  public RevisionStore getRevisionStore() {
    return null;
  }

  public IssueFieldContext getFieldContext() {
    return getContainer();
  }

  @Override
  public IssueFieldContext getContainer() {
    return config;
  }

  @Override
  public IssueSource getSettings() {
    return (IssueSource) super.getSource();
  }

  /**
   * The sync manager starts first and the issue cache is created last; getLinks here also
   * registers the cache for detaching on stop.
   */
  public void start() {
    syncManager.start();
    startServices();
    subscribeEvents();
    depManager.start();
    requestQueue.start();
    getLinks();
  }

  private void subscribeEvents() {
    backgroundTasks.getEvents().addListener(detachables, new ConnectionRefresher(this));
  }

  /**
   * stopped is set before anything is detached, so getFlags reports the connection as closed from
   * then on.
   */
  @Override
  public void stop() {
    stopped = true;
    detachables.detach();
    syncManager.stop();
    super.stop();
  }

  public ModelView getSyncerView() {
    return syncer;
  }

  /**
   * Reads the keys from a fresh copy of the settings, while getFilteredKeys reads them from the
   * value in sessionState.
   */
  public Set getMonitoredKeys() {
    return currentSettings().getProjectKeys();
  }

  public Set getFilteredKeys(IssueSelection filter) {
    return filterKeys(filter, ((ConnectionSettings) getSorter().getValue()).getProjectKeys());
  }

  /**
   * Keeps the project items whose key is in keys. For example, keys {A} over projects A and B
   * gives only A's item. A null key set or missing project values give an empty set, and a null
   * filter selects every project of the source.
   */
  public Set filterKeys(IssueSelection filter, Set keys) {
    if (keys == null)
      return Collections15.emptySet();
    IssueFieldContext config = getContainer();
    IssueValues2 values = config.getValues(config.fieldBindings.projectField.getArtifact());
    if (values == null)
      return Collections15.emptySet();
    List filtered;
    if(filter != null)
      filtered = values.select(filter);
    else
      filtered = values.selectAll(getSettings());
    HashSet out = Collections15.hashSet();
    for (Iterator ii = filtered.iterator(); ii.hasNext();) {
      ColumnValue artf = (ColumnValue) ii.next();
      if(keys.contains(ProjectItem.getKey(artf)))
        out.add(artf.getArtifact());
    }
    return out;
  }

  /**
   * Reports the matching project items to the visitor, first from the subscription's current value
   * and then on each update. The key collector's lifecycle ends together with life. An ended life
   * returns at once without calling the visitor.
   */
  public void fetchFiltered(Lifespan life, ComponentVisitor visitor) {
    if (life.isEnded())
      return;
    ContentSource ordering = getSorter();
    Set keys = ((ConnectionSettings) ordering.getValue()).getProjectKeys();
    // No key set and no project values are both reported as an empty set.
    if (keys == null) {
      visitor.accept(Collections.EMPTY_SET);
      return;
    }
    IssueFieldContext config = getContainer();
    IssueValues2 values = config.getValues(config.fieldBindings.projectField.getArtifact());
    if (values == null) {
      visitor.accept(Collections.EMPTY_SET);
      return;
    }
    HashSet out = Collections15.hashSet();
    final int size = keys.size();
    ComponentVisitor keyCollector;
    Lifecycle keyCollectorLife = new Lifecycle();
    // Ending the caller's life also ends the collector's subscription and its listener.
    life.add(keyCollectorLife.getAnyCycleDetach(false));
    keyCollector = new KeyCollector(this, keys, out, size, keyCollectorLife, visitor);
    IssueTree tree = new IssueTree();
    IssueSelection filter = Queries.create(tree, getSettings());
    Subscription subscription = values.subscribe(keyCollectorLife.lifespan(), filter);
    keyCollector.accept(subscription.getCurrent());
    keyCollectorLife.lifespan().add(subscription.addListener(new RangeForwarder(this, keyCollector, subscription)));
  }

  /**
   * Empty input gives null; otherwise terms nest left to right, e.g. {A, B, C} gives
   * or(or(A, B), C).
   */
  public Expression buildFilter(Set filter) {
    if (filter.isEmpty())
      return null;
    CommandFactory factory = new CommandFactory();
    Artifact projectRole = config.fieldBindings.projectField.getArtifact();
    Expression result = null;
    for (Iterator ii = filter.iterator(); ii.hasNext();) {
      Artifact keyArtf = (Artifact) ii.next();
      Constraint projectTerm = factory.equalTo(projectRole, keyArtf, false);
      if (result == null)
        result = projectTerm;
      else
        result = factory.or(result, projectTerm);
    }
    return result;
  }

  /**
   * Hands out the factory of store filters, as buildFilter uses.
   */
  public Supplier<CommandFactory> getFilterSource() {
    return CommandFactory::new;
  }

  public void logServerInfo(FieldValues serverInfo) {
    Date buildDate = (Date) serverInfo.get(ServerInfoKeys.buildDate);
    String buildNumber = (String) serverInfo.get(ServerInfoKeys.buildNumber);
    String edition = (String) serverInfo.get(ServerInfoKeys.edition);
    String versionString = (String) serverInfo.get(ServerInfoKeys.serverVersion);
    String baseUrl = (String) serverInfo.get(ServerInfoKeys.baseUrl);
    // Every server field is logged, whether or not the version string parses.
    Log.debug("JIRA server info [" + baseUrl + "]: version=" + versionString
      + ", edition=" + edition +  ", buildNumber=" + buildNumber + ", buildDate=" + buildDate);

    int[] parsed = parseVersion(versionString);
    if (parsed == null) {
      Log.warn("Cannot parse JIRA version [" + versionString + "]");
    } else {
      JiraVersion2 version = new JiraVersion2(parsed);
      if (version.isBefore(minVersion))
        Log.warn("Unsupported " + version);
      setServerVersion(version);
    }
  }

  /**
   * Keeps only the first two parts of the version; for example, 3.13.5 becomes 3.13. Arrays.copyOf
   * pads a shorter result with zeros, and an unparsable string gives null.
   */
  private int[] parseVersion(String versionString) {
    int[] parsed = JiraVersion.parseVersionParts(versionString);
    return parsed == null ? null : Arrays.copyOf(parsed, 2);
  }

  @Override
  public AttributeProvider getAttributeProvider() {
    return this;
  }

  /**
   * The non-null check is only an assertion, so with assertions off a missing component comes back
   * as null.
   */
  @Override
  public Object getAttribute(TypedKey key) {
    Object o = getComponent(key);
    assert o != null : key;
    return o;
  }

  @Override
  public JiraDependencyCache getPageState() {
    return depManager;
  }

  /**
   * For example, a connection id of 7 gives jira:7.
   */
  public String getServerId() {
    return "jira:" + connectionInfo.getId();
  }

  /**
   * Fails early with the sync manager's error if it has one. Otherwise it reads the issue with the
   * detail-download client, in the format that includes comments when they are asked for.
   */
  public IssueBuilder fetchIssue(String key, boolean includeComments) {
    String ex = syncManager.getError();
    if (ex != null)
      throw new IssueLoadException(ex);
    try {
      return getClient(DownloadType.DETAILS_DOWNLOAD).getIssue(key, null, null,
        includeComments ? FeedFormat.SOAP_WITH_COMMENTS : FeedFormat.SOAP);
    } catch (NotConfiguredException e) {
      throw new IssueLoadException(this + " is not configured", e);
    } catch (AuthException e) {
      throw new IssueLoadException(e.getMessage(), e);
    }
  }

  public ConnectionStatus getConnectionState() {
    return new ConnectionStatus(getState());
  }

  public ContentSource getSupportModel() {
    return supportModel;
  }

  /**
   * The prototypes of the connection's items and its custom fields.
   */
  public IssuePrototypeContext getPrototypes() {
    return services;
  }

  /**
   * The connection is the field set of its issues: its notifier queries its issues in the store.
   */
  public FieldSet getFieldSet() {
    return this;
  }

  public Notifier getNotifier() {
    Factory factory = getIssueFactory();
    return factory.getQuery().filter(services.createConstraint(factory.getCommandFactory()));
  }

  /**
   * The sink of the connection's own item, in a new session of the store.
   */
  public ArtifactSink getSink() {
    return getIssueFactory().openSession().getSink(getSettings().getItem());
  }

  public Object fetchValue(TypedKey role) {
    return getComponent(role);
  }

  /**
   * The same client that fetchIssue uses for detail downloads.
   */
  public JiraClient getSession() {
    return getClient(DownloadType.DETAILS_DOWNLOAD);
  }

  /**
   * True only in the READY state, not in other active states.
   */
  public boolean isReady() {
    return getState().getValue() == ConnectionState.READY;
  }

  /**
   * The connection's current flags: enabled while it is ready and running, closed once stopped.
   */
  public Supplier getFlags() {
    return () -> new FeatureFlags(!stopped && isReady(), stopped);
  }

  /**
   * A non-null error string from the upload is turned into an UploadException. Missing
   * configuration and required credentials are turned into one too, each with its own message and
   * error kind.
   */
  public void addAttachment(String key, File file, String description) {
    try {
      JiraClient fetcher = getClient(DownloadType.ATTACHMENT_DOWNLOAD);
      String err = fetcher.uploadAttachment(key, file, description);
      if (err != null)
        throw new UploadException(err, "Cannot Upload Attachment", err, UploadError.ATTACHMENTS_UPLOAD);
    } catch (NotConfiguredException e) {
      throw new UploadException("The connection is not configured.", "Cannot Upload Attachment", "The connection is not configured.", UploadError.ATTACHMENTS_UPLOAD);
    } catch (CredentialsRequiredException e) {
      // Only a credentials failure is reported as access denied, which a login can mend.
      throw new UploadException("Login required", "Login Required", "Login required", UploadError.ACCESS_DENIED);
    }
  }

  public RequestQueue getRequestQueue() {
    return requestQueue;
  }

  /**
   * The version is kept in memory and also saved to persistence, so it outlives a restart.
   */
  private void setServerVersion(JiraVersion2 serverVersion) {
    this.serverVersion = serverVersion;
    this.serverVersion.save(persistence);
  }

  @Override
  public JiraVersion2 getNavigator() {
    return serverVersion;
  }

  @Override
  public TimeSpentCache getFormatter() {
    return serverCache;
  }

  @Override
  public ItemSource getSource() {
    return getSettings();
  }

  public LiteSearchLoader getSyncManagerView() {
    return getPermissions();
  }

  public CustomFieldManager getServerSession() {
    return getRequestState();
  }

  /**
   * The connection's users: the one it logs in as, and the store they are kept in.
   */
  public UserContext getContext() {
    return new UserContext(this);
  }

  /**
   * Finds the connection's local items by issue id.
   */
  public IssueMapper getMapper() {
    return getLinks();
  }

  /**
   * The connection's component under the role, as getAttribute gives it.
   */
  public Object getValue(TypedKey key) {
    return getAttribute(key);
  }

  /**
   * Drops the values that the store looked up for the old settings, so they are read again.
   */
  void prepare() {
    IssueStore store = getDisplayOptions();
    if (store != null)
      store.clearCache();
  }

  /**
   * Starts the synchronization over, so the next one downloads everything again.
   */
  void refresh() {
    resetSyncState();
  }

  /**
   * The connection's source, which a synchronization of this connection covers.
   */
  IssueSource getScope() {
    return getSettings();
  }
}
