package app.issue;

import java.util.Iterator;

import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.picocontainer.Startable;

/**
 * Base of a connector: the host's list of connections, the connector's settings, and its saved
 * connections, one settings node each under the connection's id. start sets the connector up in
 * the workspace, then opens and starts every saved connection and adds it to the host's list.
 */
public class ProviderBase implements ArtifactStore {
  public static final TypedKey PROVIDER_KEY = TypedKey.create("provider");

  protected final Mediator mediator;
  protected final SettingsTree providerSettings;
  protected final LinkSource connections;
  /**
   * The node of the store's name tree that the connector's items are named under.
   */
  protected final NameNode services;
  protected WorkspaceService workspace;

  protected ProviderBase() {
    this(null, null, null);
  }

  protected ProviderBase(Mediator mediator, SettingsTree providerSettings, LinkSource connections) {
    this.mediator = mediator;
    this.providerSettings = providerSettings;
    this.connections = connections;
    this.services = new NameNode(getProviderId());
  }

  /**
   * The node of the name tree that the connector's items are named under; each connection's items
   * are under its id below it.
   */
  public NameNode getProviderSettings() {
    return services;
  }

  public static SettingsTree subSettings(SettingsTree root, String name) {
    return root.getSubtree(name);
  }

  public String getProviderId() {
    return getClass().getName();
  }

  public void start() {
    workspace = (WorkspaceService) ServiceLocator.get(WorkspaceService.ROLE);
    setUp();
    for (Iterator ii = connections.getSubsetNames().iterator(); ii.hasNext();)
      openConnection((String) ii.next(), false);
  }

  /**
   * Runs once the workspace is known, before the saved connections are opened.
   */
  protected void setUp() {
  }

  /**
   * Saves the settings of a new connection under its id and opens it; null when it cannot be made.
   */
  public Connection addConnection(String id, LinkSource values) {
    Workspace.copySettings(values, connections.getSubset(id));
    return openConnection(id, true);
  }

  /**
   * A connection that cannot be made from its settings is left closed, and null is returned; the
   * others still open.
   */
  private Connection openConnection(String id, boolean isNew) {
    LinkSource config = connections.getSubset(id);
    Connection connection;
    try {
      connection = createConnection(id, new ConfigStore(config), isNew);
    } catch (ProviderException e) {
      Log.warn("cannot open connection " + id, e);
      return null;
    }
    if (connection instanceof Startable)
      ((Startable) connection).start();
    // an unnamed connection is named by its address
    mediator.add(connection, config.getString("providerName", config.getString("baseURL", id)));
    mediator.stateChanged();
    return connection;
  }

  /**
   * A connection of this connector with the id and settings.
   */
  public Connection createConnection(String providerId, ConfigStore config, boolean thisIsNewConnection) {
    throw new ProviderException(this + " makes no connections");
  }

  /**
   * The connector's item of the local store under the path, made on first use.
   */
  public Artifact getOrCreate(String path, Consumer init) {
    return ((Factory) ServiceLocator.get(Factory.ROLE)).getOrCreate(path, init);
  }
}
