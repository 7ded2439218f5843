package app.issue;

import java.io.File;

import javax.swing.SwingUtilities;

import org.almworks.util.detach.Lifespan;
import org.picocontainer.Startable;

/**
 * The program's start. It keeps its settings and files in one folder (the first argument, or
 * .issueclient in the user's home): the saved connections under the "connections" node of the
 * settings, downloads and uploads in folders of their own. start puts the host's parts into the
 * root container and the service locator, creates the connector from the container, starts it
 * (which opens the saved connections), and starts the remote API monitor; main then opens the
 * main window. The settings are saved again when a connection is added or removed, when a
 * connection's settings change, and at exit.
 */
public class Main {
  private static final String SETTINGS_KEY = "settings";

  private final File home;
  private final Storage storage;
  private final LinkSource settings;
  private final ComponentContainer root = new ComponentContainer("root");
  private final Mediator mediator = new Mediator();
  private final LocalStore store = new LocalStore();
  private final ActionRegistry actions = new ActionRegistry();
  private final LinkService locks = new LinkService();
  private Workspace workspace;
  private JiraConnector connector;

  Main(File home) {
    this.home = home;
    storage = new FileStorage(home);
    SettingsPersistable persister = new SettingsPersistable();
    settings = Persistence.load(storage, SETTINGS_KEY, persister) ? (LinkSource) persister.getValue() : new LinkSource();
  }

  public static void main(String[] args) {
    File home = args.length > 0 ? new File(args[0]) : new File(System.getProperty("user.home"), ".issueclient");
    final Main main = start(home);
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        main.saveSettings();
      }
    });
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        new MainWindow(main).show();
      }
    });
  }

  /**
   * Starts the back end with the settings and files of the folder.
   */
  public static Main start(File home) {
    Main main = new Main(home);
    main.start();
    return main;
  }

  private void start() {
    workspace = new Workspace(store, mediator);
    Permissions permissions = new Permissions(AccessMode.READ_WRITE);
    WindowManager windowManager = new WindowManager(null);

    ServiceLocator.register(Factory.ROLE, store);
    ServiceLocator.register(Factory.class, store);
    ServiceLocator.register(WorkspaceService.ROLE, workspace);
    ServiceLocator.register(WorkspaceService.class, workspace);
    ServiceLocator.register(ActionRegistry.class, actions);
    ServiceLocator.register(FormatSettings.class, FormatSettings.DEFAULT);
    ServiceLocator.register(ReaderOptions.class, ReaderOptions.DEFAULT);
    ServiceLocator.register(FileLocations.class, new FileLocations(new File(home, "upload")));
    ServiceLocator.register(AttachmentStore.class, new AttachmentStore(new File(home, "download")));
    ServiceLocator.register(IconLoader.ROLE, new IconLoader());
    ServiceLocator.register(LinkService.ROLE, locks);
    // The values that the host's views show; this window shows no issue of its own.
    ServiceLocator.register(ValueSource.class, ValueSource.EMPTY);

    root.register(ComponentContainer.SELF_KEY, root);
    root.register(Factory.ROLE, store);
    root.register(WorkspaceService.ROLE, workspace);
    root.register(Mediator.class, mediator);
    // The connector's and connections' own data describe the store's items, so they are kept as
    // the store is: in memory. A restart starts with an empty store and no point of a last sync.
    root.register(Storage.class, new MemoryStorage());
    root.register(StorageFactory.ROLE, new StorageFactory(storage));
    root.register(LinkService.ROLE, locks);
    root.register(SettingsTree.class, new SettingsTree(settings));
    root.register(LinkSource.class, settings);
    root.register(ActionRegistry.class, actions);
    root.register(ComponentLoader.class, new ComponentLoader(Main.class.getClassLoader()));
    root.register(Permissions.class, permissions);
    root.register(WindowManager.class, windowManager);
    root.register(Database.KEY, new Database());
    root.register(MessageQueue.KEY, new MessageQueue());
    root.register(Messages.KEY, new Messages());
    root.register(RendererManager.ROLE, new RendererManager());
    root.register(HistoryTracker.class, new HistoryTracker());
    root.register(Initializer.class, new Initializer());
    root.register(SourceRegistry.class, new SourceRegistry());
    root.register(LoaderFactories.class, new LoaderFactories());
    root.register(TaskRegistry.class, new TaskRegistry());
    // Issues that gained or lost links: the window's views of them are shown again.
    root.register(ChangeCallback.class, (ChangeCallback) issues -> mediator.stateChanged());
    root.register(FormatSettings.ROLE, FormatSettings.DEFAULT);
    root.register(ReaderOptions.ROLE, ReaderOptions.DEFAULT);
    new ComponentRegistrar().registerAll(root);
    // The shared value services: the workflow actions render their target status with it.
    ServiceHolder services = new ServiceHolder(new IssueResolver((TimeTrackingProvider) root.get(TimeTrackingSupport.ROLE)), new RenderContext());
    ServiceLocator.register(ServiceHolder.class, services);
    // The link index renders the linked issues' values in it.
    root.register(RenderProvider.ROLE, services);

    Bootstrap.start();
    connector = (JiraConnector) root.get(JiraConnector.class);
    ServiceLocator.register(JiraConnector.class, connector);
    connector.start();
    workspace.addConnector(connector);
    ((Startable) root.get(RemoteApiMonitor.ROLE)).start();
    // The index of the issues' links, built once the connector is set up.
    ((Startable) root.get(IssueLinkService.LOG)).start();
    // A connection added or removed is in the settings at once.
    mediator.addListener(Lifespan.FOREVER, Runnable::run, this::saveSettings);
    mediator.listen(BackgroundExecutor.SHARED, new SettingsListener() {
      public void onChange(Connection connection, ConfigStore old, ConfigStore values) {
        saveSettings();
      }
    });
  }

  /**
   * Writes the settings, with the saved connections, into the folder.
   */
  public void saveSettings() {
    SettingsPersistable persister = new SettingsPersistable();
    persister.setValue(settings);
    Persistence.save(storage, SETTINGS_KEY, persister);
  }

  public JiraConnector getConnector() {
    return connector;
  }

  public Workspace getWorkspace() {
    return workspace;
  }

  public ActionRegistry getActions() {
    return actions;
  }

  /**
   * The locks on the workspace's items.
   */
  public LinkService getLocks() {
    return locks;
  }
}
