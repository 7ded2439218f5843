/*
 * Tracks a per-connection flag that marks the remote API as disabled, and shows one shared warning
 * dialog naming every issue-source connection that has the flag. The flag is read and written
 * under a private lock. After start, the refresh listener runs on the shared background executor
 * for any actual change to the flag and for events from the connection registry, its state model
 * and its listen hook. Refreshing rebuilds the list of disabled connection names and then either
 * hides the dialog or fills in the message and shows it. stop detaches all listeners and drops the
 * dialog.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.detach.DetachComposite;
import org.picocontainer.Startable;

public class RemoteApiMonitor implements Startable {
  public static final ComponentKey KEY = ComponentKey.forClass(RemoteApiMonitor.class);
  public static final TypedKey ROLE = TypedKey.create("remoteApiMonitor", RemoteApiMonitor.class);
  private static final String TRACKER_KEY = "jiraRemoteApiTracker";
  private static final String DISABLED_KEY = "remoteApiDisabled";

  private final Mediator settings;
  private final WindowManager windowManager;
  private final DetachComposite lifespan = new DetachComposite();
  private final RefreshTask2 listener = new RefreshTask2(this);
  private final Object lock = new Object();
  DialogWindow warningDialog;
  String message;

  public RemoteApiMonitor(WorkspaceService workspace, WindowManager windowManager) {
    settings = workspace.getConnectionRegistry();
    this.windowManager = windowManager;
  }

  public boolean isEnabled(IssueSource source) {
    synchronized (lock) {
      return readEnabled(source);
    }
  }

  private boolean readEnabled(IssueSource source) {
    // The flag lives under the tracker settings subtree. A missing flag reads as false, so a
    // connection counts as enabled by default.
    return !source.getSettings(new String[] {TRACKER_KEY}).getFlag(DISABLED_KEY, false);
  }

  public void setEnabled(IssueSource source, boolean enabled) {
    boolean changed;
    synchronized (lock) {
      changed = applySetting(source, enabled);
    }
    // The refresh is dispatched outside the lock, and only when the stored value actually changed.
    if (changed)
      BackgroundExecutor.SHARED.execute(listener);
  }

  private boolean applySetting(IssueSource source, boolean enabled) {
    boolean changed;
    if (readEnabled(source) != enabled) {
      writeEnabled(source, enabled);
      changed = true;
    } else {
      changed = false;
    }
    return changed;
  }

  private void writeEnabled(IssueSource source, boolean enabled) {
    LinkSource tracker = source.getSettings(new String[] {TRACKER_KEY});
    // Enabling clears the key by writing null rather than storing false; disabling stores true.
    if (enabled)
      tracker.setString(DISABLED_KEY, null);
    else
      tracker.setFlag(DISABLED_KEY, true);
  }

  final void refresh() {
    update(findDisabledConnections());
  }

  private List findDisabledConnections() {
    List list = Collections15.arrayList();
    // Only IssueSource connections are checked. Each isEnabled call takes the lock separately, so
    // the list is not built from one snapshot taken under a single lock.
    for (Connection connection : (List<Connection>)settings.getModel().getItems())
      if ((connection instanceof IssueSource) && !isEnabled((IssueSource)connection))
        list.add(settings.getName(connection.getId()));
    return list;
  }

  private void update(List list) {
    if (list.isEmpty())
      hideWarning();
    else
      showWarning(list);
  }

  private void hideWarning() {
    if (warningDialog != null)
      warningDialog.setVisible(false);
  }

  private void showWarning(List list) {
    // The dialog is created once and then reused; stop resets it to null, so a later warning
    // creates a new one.
    if (warningDialog == null)
      warningDialog = DialogFactory.create(windowManager.getOwner(), new ShowMessageAction(this),
        "JIRA remote API is disabled", null, true);
    String s = describeConnections(list);
    // The message is stored in the field before the dialog becomes visible.
    message = buildWarningMessage(s);
    warningDialog.setVisible(true);
  }

  private static String buildWarningMessage(String s) {
    return String.format("<html><body>JIRA has a configuration setting called \"accept remote API calls\" which is turned off %s. <br><br>" +
      "Although JIRA Client is able to work with JIRA without remote API enabled, its performance and functionality may be severely impaired. <br><br>" +
      "Please ask your JIRA administrator to enable this option. More information about JIRA remote API is available in <a href=\"http://www.atlassian.com/software/jira/docs/v3.6.5/configure.html\">JIRA documentation</a>.", s);
  }

  private static String describeConnections(List list) {
    int size = list.size();
    assert size > 0;
    // Example: [A] gives for the connection named "A"; [A, B] gives "A" and "B"; [A, B, C] gives
    // "A", "B", and "C" with a comma before and.
    if (size == 1)
      return String.format("for the connection named \"%s\"", list.get(0));
    if (size == 2)
      return String.format("for the connections named \"%s\" and \"%s\"", list.get(0), list.get(1));
    StringBuilder builder = new StringBuilder("for the connections named ");
    for (int i = 0; i < size - 1; i++) {
      String s = (String) list.get(i);
      builder.append("\"").append(s).append("\", ");
    }
    builder.append("and \"").append((String)list.get(size - 1)).append("\"");
    return builder.toString();
  }

  public static String describeDefault() {
    // Fills the connection slot of the same text with "by default".
    return buildWarningMessage("by default");
  }

  public void start() {
    settings.addListener(lifespan, BackgroundExecutor.SHARED, listener);
    settings.getStateModel().addListener(lifespan, BackgroundExecutor.SHARED, listener);
    lifespan.add(settings.listen(BackgroundExecutor.SHARED, listener));
  }

  public void stop() {
    lifespan.detach();
    hideWarning();
    warningDialog = null;
  }
}
