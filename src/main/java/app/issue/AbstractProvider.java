package app.issue;

import java.util.List;

import org.almworks.util.Collections15;
import org.picocontainer.Startable;

/**
 * Base of a connection as the program sees it: the connector that made it, its id, and the
 * container that holds its components. start starts the connection and initializes once, then
 * starts the components added on start; stop stops them in reverse order, then the connection.
 */
public abstract class AbstractProvider implements Startable, Connection, ItemSource, ModelItem {
  protected final Object connector;
  protected final ComponentContainer container;
  private final String providerId;
  private final List components = Collections15.arrayList();
  private boolean initialized;

  protected AbstractProvider(Object connector, ComponentContainer container, String providerId) {
    this.connector = connector;
    this.container = container;
    this.providerId = providerId;
  }

  public String getId() {
    return providerId;
  }

  public abstract ConfigStore getContext();

  public ConfigStore getConfiguration() {
    return getContext();
  }

  public abstract Artifact getPrototype();

  /**
   * The connection among the components of the container.
   */
  public AbstractConnection getBaseConnection() {
    return (AbstractConnection) container.get(AbstractConnection.class);
  }

  public Object getBaseConnector() {
    return connector;
  }

  public boolean isInitialized() {
    return initialized;
  }

  /**
   * Actions are allowed unless a connection refuses them.
   */
  public boolean isAllowed(ActionRule action) {
    return true;
  }

  public String getDisplayName(ArtifactValue value) {
    if (value == null)
      return null;
    Object name = value.get(IssueAttributes.NAME);
    if (name == null)
      name = value.get(IssueAttributes.KEY);
    return name == null ? null : String.valueOf(name);
  }

  /**
   * The web page of an issue; none by default.
   */
  public String getIssueUrl(ArtifactValue issue) {
    return null;
  }

  /**
   * The first start starts the connection and initializes; every start then runs onStart.
   */
  public synchronized void start() {
    if (!initialized) {
      getBaseConnection().start();
      onInit();
      initialized = true;
    }
    onStart();
  }

  public synchronized void stop() {
    for (int i = components.size() - 1; i >= 0; i--) {
      Object component = components.get(i);
      if (component instanceof Startable)
        ((Startable) component).stop();
    }
    components.clear();
    if (initialized)
      getBaseConnection().stop();
  }

  protected void onInit() {
  }

  public void onStart() {
  }

  /**
   * Keeps the component while the connection runs; a Startable is started now and stopped with
   * the connection.
   */
  protected void addComponent(Object component) {
    components.add(component);
    if (component instanceof Startable)
      ((Startable) component).start();
  }
}
