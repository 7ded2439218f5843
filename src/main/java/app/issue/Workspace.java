package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.almworks.util.Collections15;
import org.almworks.util.RuntimeInterruptedException;

/**
 * The workspace: the local store, the Mediator's list of open connections, and the connection
 * manager and item registry over that list. A connection's settings are saved into the settings
 * node that it was opened with; a new connection is made by the first connector added.
 */
public class Workspace implements WorkspaceService, ConnectionManager, IssueRegistry {
  private final Factory factory;
  private final Mediator mediator;
  private final List connectors = new CopyOnWriteArrayList();
  private final Map registered = Collections15.hashMap();
  private final CountDownLatch ready = new CountDownLatch(1);

  public Workspace(Factory factory, Mediator mediator) {
    this.factory = factory;
    this.mediator = mediator;
  }

  /**
   * A started connector: its saved connections are open, so those waiting for them go on, and it
   * makes the new connections.
   */
  public void addConnector(ProviderBase connector) {
    connectors.add(connector);
    ready.countDown();
  }

  public ConnectionManager getConnectionManager() {
    return this;
  }

  public CustomFieldSettings getCustomFieldSettings() {
    return new CustomFieldSettings(this);
  }

  public Factory getFactory() {
    return factory;
  }

  public IssueRegistry getRegistry() {
    return this;
  }

  public StoreEvents getEvents() {
    return new StoreEvents(getFactory());
  }

  public Mediator getConnectionRegistry() {
    return mediator;
  }

  public void awaitReady() throws InterruptedException {
    ready.await();
  }

  public Connection findConnection(Object item) {
    for (Iterator ii = mediator.getItems().iterator(); ii.hasNext();) {
      Connection connection = (Connection) ii.next();
      if (holds(connection, item))
        return connection;
    }
    return null;
  }

  public Connection findConnection(Object item, boolean wait) throws InterruptedException {
    if (wait)
      awaitReady();
    return findConnection(item);
  }

  public Connection find(FieldValue item, boolean wait) {
    try {
      return findConnection(item, wait);
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
  }

  public void register(Class type, Object value) {
    synchronized (registered) {
      registered.put(type, value);
    }
  }

  public String getDisplayName(String connectionId) {
    return mediator.getName(connectionId);
  }

  /**
   * The connection holds its id, its own item, and the items whose connection attribute names it.
   */
  private static boolean holds(Connection connection, Object item) {
    if (item instanceof String)
      return item.equals(connection.getId());
    Artifact own = connection.getProjectKey();
    if (!(item instanceof Artifact) || own == null)
      return false;
    if (((Artifact) item).getId() == own.getId())
      return true;
    FieldValue value = ((Artifact) item).getFieldValue();
    ArtifactValue values = value == null ? null : value.getArtifactValue();
    Object owner = values == null ? null : values.get(IssueAttributes.CONNECTION);
    return owner instanceof Artifact && ((Artifact) owner).getId() == own.getId();
  }

  public void updateConfiguration(String connectionId, LinkSource values) throws ConfigUpdateException {
    Connection connection = findConnection(connectionId);
    try {
      if (connection == null) {
        if (connectors.isEmpty() || ((ProviderBase) connectors.get(0)).addConnection(connectionId, values) == null)
          throw new ConfigUpdateException("cannot open connection " + connectionId, null);
        return;
      }
      if (!(connection instanceof IssueSource))
        throw new ConfigUpdateException("cannot configure " + connection, null);
      IssueSource source = (IssueSource) connection;
      ConfigStore saved = source.getContext();
      // The connection is first given a copy of its old settings, so that it can tell which keys
      // the new ones change; then it reads its saved node again.
      ConfigStore old = new ConfigStore(ConfigCopies.copy(saved));
      source.setContext(old);
      copySettings(values, saved.getNode());
      ConfigStore current = new ConfigStore(saved.getNode());
      source.setContext(current);
      mediator.settingsChanged(connection, old, current);
    } catch (RuntimeException e) {
      throw new ConfigUpdateException("cannot configure connection " + connectionId, e);
    }
  }

  /**
   * The values replace those of the node; subsets are copied into the node's subsets of the same
   * name, and the node's other subsets stay.
   */
  static void copySettings(LinkSource values, LinkSource node) {
    if (values == node)
      return;
    for (Iterator ii = node.getKeys().iterator(); ii.hasNext();) {
      String key = (String) ii.next();
      if (!values.isSet(key))
        node.clear(key);
    }
    for (Iterator ii = values.getKeys().iterator(); ii.hasNext();) {
      String key = (String) ii.next();
      node.setString(key, values.getString(key, null));
    }
    for (Iterator ii = values.getSubsetNames().iterator(); ii.hasNext();) {
      String name = (String) ii.next();
      copySettings(values.getSubset(name), node.getSubset(name));
    }
  }
}
