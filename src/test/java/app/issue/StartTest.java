package app.issue;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JLabel;

import org.junit.Test;

import trackerstub.TrackerServer;

/**
 * Start the back end: the connector registers its actions, and a connection saved in one run
 * is opened again by the next start on the same folder, where its first sync brings all its issues
 * back into the store, which starts empty; with its server down the window lists it and says why
 * its sync failed, and once the server is up its Sync brings the issues whole.
 */
public class StartTest {
  @Test
  public void startRegistersActionsAndReopensSavedConnections() throws Exception {
    File home = RunningProgram.newFolder();
    Main first = Main.start(home);
    Map actions = first.getActions().getActions();
    assertTrue(actions.get("ArtifactAction.CreateLink") instanceof CreateLinkAction);
    assertTrue(actions.get("ArtifactAction.Assign") instanceof AssignIssueAction);
    assertTrue(actions.containsKey("Edit.DeleteAttachment"));
    IssueSource opened = RunningProgram.connect(first, "c1", "admin");
    assertEquals(List.of(opened), first.getWorkspace().getConnectionRegistry().getItems());

    Main second = Main.start(home);
    List reopened = second.getWorkspace().getConnectionRegistry().getItems();
    assertEquals(1, reopened.size());
    IssueSource source = (IssueSource) reopened.get(0);
    assertEquals("c1", source.getId());
    assertEquals(RunningProgram.serverUrl(), source.getContext().getString("baseURL", null));
    assertEquals("admin", source.getContext().getString("username", null));
  }

  @Test
  public void reopenedConnectionSyncsAllItsIssuesAgain() throws Exception {
    File home = RunningProgram.newFolder();
    IssueSource synced = RunningProgram.awaitSync(RunningProgram.connect(Main.start(home), "c1", "admin"));
    // what the connection keeps of the server's metadata is saved, as it is 5 seconds after a change
    synced.getCoreContext().getPageState().saveToStore();

    Main second = Main.start(home);
    IssueSource source = RunningProgram.awaitSync((IssueSource) second.getWorkspace().findConnection("c1"));
    Set keys = new TreeSet();
    for (Object issue : MainWindow.issuesOf(second.getWorkspace().getFactory(), source))
      keys.add(String.valueOf(issue));
    assertEquals("[DEMO-1, TST-1, TST-2, TST-3]", keys.toString());
  }

  @Test
  public void connectionWhoseServerIsDownIsListedAndSaysWhy() throws Exception {
    File home = RunningProgram.newFolder();
    LinkSource settings = RunningProgram.connectionSettings("admin");
    // saved with no name of its own, it is listed by its address
    settings.setString("providerName", null);
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    settings.setString("baseURL", "http://localhost:" + port);
    Main.start(home).getWorkspace().updateConfiguration("c1", settings);

    WindowDriver driver = WindowDriver.open(Main.start(home));
    MainWindow window = driver.window;
    assertEquals(1, window.connectionList.getModel().getSize());
    assertEquals(settings.getString("baseURL", null), WindowDriver.onEdt(() -> ((JLabel) window.connectionList.getCellRenderer()
      .getListCellRendererComponent(window.connectionList, window.connectionList.getModel().getElementAt(0), 0, false, false)).getText()));
    for (long end = System.currentTimeMillis() + 20000; window.problems.getText().isEmpty() && System.currentTimeMillis() < end;)
      Thread.sleep(100);
    assertEquals("Sync failed: Connection refused", window.problems.getText());

    // the server comes up; the user's Sync loads its metadata first, as the start's sync would have
    TrackerServer.main(new String[] {String.valueOf(port), "stubs/trackerstub/seed.xml"});
    driver.menu("Connection", "Sync");
    driver.select("TST-1");
    assertTrue(driver.details(), driver.details().contains("Type: Bug Status: Open Resolution: Unresolved Priority: Critical"));
    assertEquals("Crash when saving a file", driver.field("Summary:").getText());
  }
}
