package app.issue;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.net.ServerSocket;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

import org.almworks.util.Collections15;
import org.junit.Test;

/**
 * Test a connection: the settings dialog's test reports the server's version and build and
 * the projects the user may see, or why the test failed.
 */
public class ConnectionTestTest {
  private static JiraConnection2 newDialog(Main main, String url, String user, String password) {
    JiraConnection2 dialog = JiraConnection2.createNew(main.getConnector().getContainer(), main.getConnector());
    dialog.config.setString("baseURL", url);
    dialog.config.setFlag("authenticate", user != null);
    dialog.config.setString("username", user);
    PasswordCodec.setPassword(dialog.config, password);
    return dialog;
  }

  /**
   * Presses the dialog's "Test Connection" button and gives the messages once the test has ended.
   */
  private static List test(JiraConnection2 dialog) throws Exception {
    JPanel panel = (JPanel) ((ConnectionAction) dialog.tabs[1]).getComponent();
    JButton button = (JButton) panel.getComponent(0);
    EventQueue.invokeAndWait(button::doClick);
    boolean[] done = {false};
    for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end;) {
      Thread.sleep(20);
      EventQueue.invokeAndWait(() -> done[0] = button.isEnabled());
    }
    assertTrue(done[0]);
    ListModel model = ((JList) ((JScrollPane) panel.getComponent(1)).getViewport().getView()).getModel();
    List messages = Collections15.arrayList();
    EventQueue.invokeAndWait(() -> {
      for (int i = 0; i < model.getSize(); i++)
        messages.add(((Object[]) model.getElementAt(i))[1]);
    });
    return messages;
  }

  @Test
  public void testReportsServerAndProjectsOrWhyItFailed() throws Exception {
    Main main = RunningProgram.started();
    JiraConnection2 dialog = newDialog(main, RunningProgram.serverUrl(), "john", "john");
    assertEquals(List.of("Connected to JIRA 4.0 Enterprise Edition Build #472", "Accessible projects: 2"), test(dialog));
    // the projects tab lists them
    assertEquals("[Demo Project, Test Project]", dialog.loginSettings.getProjectOptions().toString());

    // anonymous access is told that no changes are allowed
    String open = RunningProgram.newServer(seed -> seed.replaceFirst("anonymousBrowse=\"false\"", "anonymousBrowse=\"true\""));
    assertTrue(test(newDialog(main, open, null, "")).contains("User account is not specified. No changes to issues are allowed in anonymous mode."));

    // the remote API is off: the projects are still read from the web pages, and a hint is shown
    String noApi = RunningProgram.newServer(seed -> seed.replaceFirst("<tracker ", "<tracker remoteApi=\"false\" "));
    List messages = test(newDialog(main, noApi, "john", "john"));
    assertTrue(messages.contains("Accessible projects: 2"));
    assertTrue(messages.contains("Hint: Enable JIRA remote API."));
  }

  @Test
  public void failedTestSaysWhy() throws Exception {
    Main main = RunningProgram.started();
    assertEquals(List.of("Invalid username or password", "Connection test failed."),
      test(newDialog(main, RunningProgram.serverUrl(), "mary", "wrong")));
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    assertEquals(List.of("Cannot connect to remote server.", "Connection test failed."),
      test(newDialog(main, "http://localhost:" + port, "john", "john")));
    // no URL gives no client to test, and one that is not http names itself
    assertEquals(List.of(), test(newDialog(main, "", "john", "john")));
    assertEquals(List.of("Bad URL: ftp://localhost:8090"), test(newDialog(main, "ftp://localhost:8090", "john", "john")));
  }
}
