package app.issue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * The workspace's open connections, as the connectors open them, with their display names. Its
 * listeners are told when a connection is added or removed; those of the state model when a
 * connection's state changes; settings listeners when a connection's saved settings are replaced.
 */
public class Mediator {
  private final List connections = new CopyOnWriteArrayList();
  private final Map names = Collections15.hashMap();
  private final ChangeSignal listChanges = new ChangeSignal();
  private final ChangeSignal stateChanges = new ChangeSignal();
  private final List settingsListeners = new CopyOnWriteArrayList();

  public void add(Connection connection, String name) {
    synchronized (names) {
      names.put(connection.getId(), name);
    }
    connections.add(connection);
    listChanges.fireChanged();
  }

  public void remove(Connection connection) {
    connections.remove(connection);
    listChanges.fireChanged();
  }

  /**
   * The list of connections, read through getItems.
   */
  public Mediator getModel() {
    return this;
  }

  public List getItems() {
    return Collections15.arrayList(connections);
  }

  /**
   * The display name of the connection with the id; the id itself when it has none.
   */
  public String getName(String connectionId) {
    synchronized (names) {
      String name = (String) names.get(connectionId);
      return name == null ? connectionId : name;
    }
  }

  public void addListener(Lifespan life, Executor executor, Refreshable listener) {
    listChanges.addListener(life, executor, listener);
  }

  public ChangeSignal getStateModel() {
    return stateChanges;
  }

  /**
   * Tells the state listeners that a connection's state changed.
   */
  public void stateChanged() {
    stateChanges.fireChanged();
  }

  /**
   * The listener is told through the executor of each change of settings, until the returned
   * detach runs.
   */
  public Detach listen(final Executor executor, final SettingsListener listener) {
    final SettingsListener forwarder = new SettingsListener() {
      public void onChange(final Connection connection, final ConfigStore old, final ConfigStore values) {
        executor.execute(new Runnable() {
          public void run() {
            listener.onChange(connection, old, values);
          }
        });
      }
    };
    settingsListeners.add(forwarder);
    return new Detach() {
      protected void doDetach() {
        settingsListeners.remove(forwarder);
      }
    };
  }

  /**
   * The saved settings of the connection were replaced: its display name is taken from the new
   * ones (an unnamed connection is named by its address), and the settings listeners are told.
   */
  public void settingsChanged(Connection connection, ConfigStore old, ConfigStore values) {
    synchronized (names) {
      names.put(connection.getId(), values.getString("providerName", values.getString("baseURL", connection.getId())));
    }
    for (Object listener : settingsListeners)
      ((SettingsListener) listener).onChange(connection, old, values);
  }
}
