/*
 * Registers this issue-tracker provider with the host and builds per-connection component
 * containers. The constructor creates the connector's child container and registers the field
 * context, the workflow registry and a class alias. start installs schema conversion, subscribes
 * the key parsers and registers actions, then marks startupState READY. setUp initializes the
 * field context and starts the workflow. createConnection builds a child container per connection
 * and asks it for the IssueSource component, and stop sets the stopped flag and stops the link
 * service.
 */
package app.issue;

import java.util.regex.Pattern;

import javax.swing.Icon;

import org.almworks.util.detach.Lifespan;
import org.picocontainer.Startable;
import org.picocontainer.defaults.PicoInvocationTargetInitializationException;

public class JiraConnector extends ProviderBase implements Startable {
  /**
   * Matches a key followed by any number of further keys, each preceded by one or more commas,
   * semicolons, spaces or tabs.
   */
  public static final Pattern KEY_LIST_PATTERN = Pattern.compile(ProjectKeys.KEY_PATTERN + "([,; \t]+" + ProjectKeys.KEY_PATTERN + ")*");

  private final ComponentContainer container;
  private final IssueFieldContext pluginContext;
  private final ConnectionRegistry workflow;
  private final Storage settings;
  private final Permissions permissions;
  /**
   * A positive value from the settings tree replaces this system setting; otherwise the system
   * setting value is kept.
   */
  private int maxIssuesPerCall = SystemSettings.getInt("jira.max.ppc", 0);
  /**
   * READY once start has run; the link service waits for it before it builds its index.
   */
  private final Ordering startupState = Ordering.create(false);
  /**
   * Volatile, so isEnabled sees a stop made on another thread.
   */
  private volatile boolean stopped;

  static {
    // Runs once when the class loads, so both maskers are registered before any constructor runs.
    LogFilters.register(PasswordMasker.INSTANCE);
    LogFilters.register(SensitiveDataMasker.INSTANCE);
  }

  public JiraConnector(ComponentContainer db, Mediator mediator, Storage settings, SettingsTree rootSettings, ActionRegistry actions, ComponentLoader loader,
      Permissions permissions, LinkSource lsp)
  {
    super(mediator, subSettings(rootSettings, "jira"), lsp.getSubset("connections"));
    Diagnostics.enabled = true;

    this.settings = settings;
    this.permissions = permissions;
    // The child container is named by the provider id, "jira".
    container = db.createContainer(getProviderId());
    container.register(PROVIDER_KEY, this);
    pluginContext = new IssueFieldContext(services, container, null, lsp.getSubset("md"));
    container.register(IssueFieldContext.KEY, pluginContext);
    container.register(TransitionsProvider.ROLE, new JiraConnectionFactory());
    // The registry is created by the container and registered both under LOG and in the service
    // locator.
    workflow = (ConnectionRegistry) container.instantiate(ConnectionRegistry.class, "workflow");
    container.register(ConnectionRegistry.LOG, workflow);
    // The issue views' toolbars offer the workflow menu of this manager.
    ServiceLocator.register(ConnectionRegistry.class, workflow);

    ClassLoader loader1 = getClass().getClassLoader();
    ClassRegistry registry = ClassRegistry.getInstance();
    registry.add(new ClassAlias("com.almworks.rc.jira.Jira", ClassKinds.PROVIDER, loader1));

    readMaxPpc(rootSettings);

    actions.register("X.New.Subtask", FieldRegistry.newSubtaskAction);
  }

  /**
   * A settings error, or a null or non-positive value, leaves maxIssuesPerCall unchanged.
   */
  private void readMaxPpc(SettingsTree settings) {
    try {
      Integer ppc = (Integer) settings.get("jira", SettingKeys.MAX_PPC);
      if(ppc != null && ppc > 0) {
        maxIssuesPerCall = ppc;
      }
    } catch(SettingsException e) {
      // ignore
    }
  }

  @Override
  public void start() {
    // The container must hold the database, because conversion setup is installed on its schema
    // before super.start runs.
    Database db = (Database) container.get(Database.KEY);
    assert db != null;
    ConversionSetup.install(db.getSchema());

    super.start();
    ((Factory) ServiceLocator.get(Factory.ROLE)).addListener(Lifespan.FOREVER, new CommentAutoMerge(pluginContext));

    MessageQueue messageQueue = (MessageQueue) container.get(MessageQueue.KEY);
    if (messageQueue != null) {
      messageQueue.subscribe(Lifespan.FOREVER, new IssueKeyParser2());
      messageQueue.subscribe(Lifespan.FOREVER, new IssueKeyParser());
    }

    ActionRegistry actions =
      (ActionRegistry) ServiceLocator.get(ActionRegistry.class);

    // The screenshot and delete-attachment actions are registered only when the permissions mode
    // is not read-only.
    if (permissions.getMode() != AccessMode.READ_ONLY) {
      actions.register("Tools.Screenshot", FileAttacher.INSTANCE);
      actions.register("Edit.DeleteAttachment", new IssueListUpdater());
    }

    actions.register("X.Log.Work", FieldRegistry.workflowAction);
    actions.register("Edit.NewSubtask", FieldRegistry.newSubtaskAction);
    actions.register("ArtifactAction.CreateLink", new CreateLinkAction());

    actions.register("Merge.ManualMergeComments", FieldRegistry.subtaskAction);
    actions.register("ArtifactAction.Assign", new AssignIssueAction());
    actions.register("ArtifactAction.Move", new MoveIssueAction());
    actions.register("Edit.EditArtifact", new EditArtifactAction());
    // Set last, so anything waiting on startupState sees READY only after every action is
    // registered.
    startupState.setValue(ConnectionState.READY);
  }

  public Ordering getStartupState() {
    return startupState;
  }

  /**
   * True until the connector is stopped.
   */
  public boolean isEnabled() {
    return !stopped;
  }

  /**
   * Each connection gets its own container under the connector's, holding its id, its
   * configuration, the new-connection flag and its own child of the settings storage. A
   * ProviderException thrown while the IssueSource is built is unwrapped from the container's
   * exception and rethrown; other failures propagate unchanged.
   */
  public Connection createConnection(String providerId, ConfigStore config, boolean thisIsNewConnection) {
    assert providerId != null;
    ComponentContainer componentContainer;
    componentContainer = container.createContainer(providerId);
    componentContainer.register(ComponentContainer.SELF_KEY, componentContainer);
    componentContainer.register(Logger.create("providerID"), providerId);
    componentContainer.register(Logger.create("readonlyConfiguration"), config);
    componentContainer.register(Logger.create("isNew"), thisIsNewConnection);
    // The connection's own storage, so that its sync state and caches are not another's.
    componentContainer.register(Storage.class, settings.getChild(providerId));
    // The run environment of the connection's sync controller.
    componentContainer.registerImplementation(Environment.class, Environment.class);
    try {
      return (Connection) componentContainer.getComponent(IssueSource.class);
    } catch (PicoInvocationTargetInitializationException e) {
      Throwable cause = e.getCause();
      if (cause instanceof ProviderException)
        throw (ProviderException) cause;
      throw e;
    }
  }

  public Artifact getDefaultKeyType() {
    return getBundle().fieldBindings.descriptionField.getAttribute();
  }

  public String getProviderId() {
    return "jira";
  }

  public String getDisplayName() {
    return "JIRA";
  }

  /**
   * Gives the display names of the workspace's connections.
   */
  public ConnectionManager getNameResolver() {
    return workspace.getConnectionManager();
  }

  /**
   * The connector's container, from which its settings dialogs and connections are made.
   */
  ComponentContainer getContainer() {
    return container;
  }

  public void openSettings() {
    JiraConnection2.createNew(container, this).show();
  }

  public void openSettings(Connection connection) {
    // Only IssueSource connections can be edited here; any other connection is ignored, after an
    // assertion failure when assertions are on.
    if (!(connection instanceof IssueSource)) {
      assert false;
      return;
    }
    JiraConnection2.createForEdit(container, (IssueSource) connection).show();
  }

  public void stop() {
    // Set before the link service stops, so isEnabled already returns false while it shuts down.
    stopped = true;
    IssueLinkService linkService = (IssueLinkService) container.get(IssueLinkService.LOG);
    assert linkService != null;
    linkService.stop();
  }

  public Icon getIcon() {
    return IssueIcons.JIRA_LOGO;
  }

  public String getDescription() {
    return Texts.localize("<html>Supported JIRA versions:<br>\n3.3 \u2014 4.0+");
  }

  public IssueFieldContext getBundle() {
    return pluginContext;
  }

  /**
   * The field context is initialized with the workspace first, since the migration and
   * registration below read its bindings and default artifact. The method ends by starting the
   * workflow, installing the key linkifier and making the context the shared DecimalType instance.
   */
  protected void setUp() {
    pluginContext.init(workspace);
    new StateMigration("jc.migration.1_4.clearState", workspace, settings, pluginContext.fieldBindings.stateBinding).run();
    workspace.getRegistry()
      .register(Artifact.class, pluginContext.getDefaultArtifact());
    pluginContext.initFields();
    pluginContext.initFactories();
    workflow.start();
    IssueKeyLinkifier.install(pluginContext);
    DecimalType.instance = pluginContext;
  }

  public EventSource getDataStore() {
    return pluginContext.getDataStore();
  }

  public boolean isValidUrl(String url) {
    return SyncUtil.serverUrlOf(url) != null;
  }

  public String getTypeName() {
    return "jira";
  }

  public LinkSource createConfigForUrl(String input) {
    String url = SyncUtil.serverUrlOf(input);
    if (url == null || url.length() == 0)
      return null;
    LinkSource lsp = new LinkSource();
    lsp.setString("baseURL", url);
    lsp.setFlag("authenticate", false);
    lsp.setString("providerName", stripScheme(url) + " (auto)");
    return lsp;
  }

  private String stripScheme(String url) {
    // Drops everything up to and including "://"; a URL without it comes back whole.
    int index = url.indexOf("://");
    return index < 0 ? url : url.substring(index + 3);
  }

  public ServerAddressModel createAdapter() {
    return new ServerAddressPrompt(this);
  }

  /**
   * Zero when no positive limit was configured.
   */
  public int getMaxIssuesPerCall() {
    return maxIssuesPerCall;
  }

  /**
   * The User-Agent that the program's requests to the server send.
   */
  public static String getUserAgent() {
    return "IssueClient/1.0 (Java " + System.getProperty("java.version") + ")";
  }
}
