package app.issue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifecycle;

/**
 * Tests the connection that a settings dialog describes: reload makes a client from the dialog's
 * values and loads the server's version and projects in the background, reporting to the dialog.
 */
public class ConnectionOwner {
  /**
   * Projects by name, ignoring case.
   */
  public static final Comparator ORDER = (a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b));

  final State state = new State();
  volatile Object items;
  private final IssueEditorView view;
  private final ClientFactory factory;
  private Lifecycle life;
  private ServerInfoLoader loader;

  public ConnectionOwner(IssueEditorView view, ClientFactory factory, ComponentContainer pluginContext,
    IssueSource source)
  {
    this.view = view;
    this.factory = factory;
  }

  public synchronized void reload() {
    stop();
    view.clear();
    JiraClient client = (JiraClient) factory.create();
    if (client == null)
      return;
    view.setEnabled(true);
    life = new Lifecycle();
    loader = new ServerInfoLoader(client, view, life.lifespan());
    life.lifespan().add(new DetachConnection(this));
    state.setActive(true);
    ServerInfoLoader test = loader;
    BackgroundExecutor.SHARED.execute(() -> {
      test.run();
      BackgroundExecutor.EXECUTOR.execute(this::ended);
    });
  }

  /**
   * A stopped test finds no view at its end: the view is made ready for another, unless a new test
   * runs.
   */
  private synchronized void ended() {
    if (loader == null)
      view.setEnabled(false);
  }

  public synchronized void stop() {
    if (loader != null)
      loader.stop();
    if (life != null)
      life.dispose();
    loader = null;
    life = null;
  }

  /**
   * The projects of the last test, sorted by ORDER; empty while none are loaded.
   */
  public synchronized List getCurrent() {
    List projects = loader == null ? null : (List) loader.getProjects().getValue();
    if (projects == null)
      return Collections.EMPTY_LIST;
    List sorted = Collections15.arrayList(projects);
    Collections.sort(sorted, ORDER);
    return sorted;
  }

  /**
   * Whether a test is running for the dialog.
   */
  static class State {
    private volatile boolean active;

    void setActive(boolean active) {
      this.active = active;
    }

    boolean isActive() {
      return active;
    }
  }
}
