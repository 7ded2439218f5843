package app.issue;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.almworks.util.Collections15;
import org.junit.Test;

import trackerstub.TrackerServer;

/**
 * Log in: the client opens its web session with the user's password (REST login) and reads
 * what the session may see; with a wrong password both logins are refused and nothing is read; a
 * session that timed out is opened again, and a refused password asks the user for new credentials;
 * a wrong password set in the connection's settings reaches the server once.
 */
public class LoginTest {
  private static List load(JiraClient client) {
    ItemCollector loaded = new ItemCollector();
    new RssQuery(Collections.singleton("TST-1"), null, true).apply(client, loaded, new Progress());
    List keys = Collections15.arrayList();
    for (Object o : loaded.getItems())
      keys.add(((IssueBuilder) o).getValue(IssueField.KEY));
    return keys;
  }

  @Test
  public void passwordOpensTheSessionAndWrongOneIsRefused() throws Exception {
    RunningProgram.started();
    JiraClient wrong = new JiraClient(RunningProgram.serverUrl(), false, "john", "bad", new RemoteSettings(),
      JiraConnector.getUserAgent());
    wrong.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
    try {
      load(wrong);
      fail();
    } catch (AuthException e) {
      // the read goes on without a session and gets the login page instead of the feed
      assertTrue(e.toString(), e instanceof IssueParseException);
    }
    // the password logs in after the refused logins (REST, login form), and the server's count of them ends
    assertEquals(Collections.singletonList("TST-1"), load(RunningProgram.client("john")));
  }

  @Test
  public void requestAfterTheSessionTimedOutLogsInAgain() throws Exception {
    RunningProgram.started();
    JiraClient client = RunningProgram.client("john");
    assertEquals(Collections.singletonList("TST-1"), load(client));
    assertEquals("TST-2", client.getIssue("TST-2", new Progress(), client.getState(), FeedFormat.SOAP).getValue(IssueField.KEY));
    // the server forgets the web session and the SOAP token: each next request logs in again
    TrackerServer.dropSessions();
    assertEquals(Collections.singletonList("TST-1"), load(client));
    assertEquals("TST-2", client.getIssue("TST-2", new Progress(), client.getState(), FeedFormat.SOAP).getValue(IssueField.KEY));
  }

  @Test
  public void refusedPasswordAsksForCredentialsOnceAndGoesOnWithTheNewOnes() throws Exception {
    RunningProgram.started();
    JiraClient client = new JiraClient(RunningProgram.serverUrl(), false, "john", "bad", new RemoteSettings(),
      JiraConnector.getUserAgent());
    client.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
    final List asked = Collections15.arrayList();
    // the user's answer to the credentials prompt
    client.setListener(new TextMatcher() {
      public boolean matches(StringBuffer user, StringBuffer password, boolean[] anonymous, AuthException error) {
        asked.add(user + "/" + password + ": " + error.getMessage());
        password.setLength(0);
        password.append("john");
        // a second prompt is cancelled
        return asked.size() == 1;
      }
    });
    // each sync that a settings change starts checks the remote API first, with no prompt: the server
    // refuses the password once, the second check and the next login refuse it here, so the server
    // does not lock the account (after three failures) before the user's answer
    assertTrue(client.testConnection(client.getState()));
    assertTrue(client.testConnection(client.getState()));
    assertEquals("TST-2", client.getIssue("TST-2", new Progress(), client.getState(), FeedFormat.SOAP).getValue(IssueField.KEY));
    assertEquals(Collections.singletonList("TST-1"), load(client));
    assertEquals(1, asked.size());
    assertTrue(asked.toString(), asked.get(0).toString().matches("john/bad: .*Incorrect username/password.*"));
    // the refused password stays refused, the new one logs in again when the server drops its sessions
    TrackerServer.dropSessions();
    assertEquals(Collections.singletonList("TST-1"), load(client));
    assertEquals("TST-2", client.getIssue("TST-2", new Progress(), client.getState(), FeedFormat.SOAP).getValue(IssueField.KEY));
    assertEquals(1, asked.size());
  }

  /**
   * Connection > Edit... with the password, OK; gives the credentials prompt that the syncs of the
   * change open, or null when none opens.
   */
  private static JDialog editPassword(WindowDriver driver, String password) throws Exception {
    driver.menu("Connection", "Edit...");
    JDialog edit = WindowDriver.dialog("Edit JIRA Connection");
    WindowDriver.onEdt(() -> {
      WindowDriver.find(edit, JPasswordField.class, f -> true).setText(password);
      return null;
    });
    WindowDriver.press(edit, "OK");
    try {
      return WindowDriver.dialog("Please Enter Correct JIRA Credentials");
    } catch (AssertionError none) {
      return null;
    }
  }

  @Test
  public void wrongPasswordAfterAStartWithTheServerDownIsRefusedOnceAndAskedForOnce() throws Exception {
    File home = RunningProgram.newFolder();
    LinkSource settings = RunningProgram.connectionSettings("john");
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    String url = "http://localhost:" + port;
    settings.setString("baseURL", url);
    Main.start(home).getWorkspace().updateConfiguration("c1", settings);
    WindowDriver driver = WindowDriver.open(Main.start(home));
    assertEquals("Sync failed: Connection refused", WindowDriver.await("Sync failed: Connection refused", () -> driver.window.problems.getText()));
    TrackerServer.main(new String[] {String.valueOf(port), "stubs/trackerstub/seed.xml"});
    driver.menu("Connection", "Sync");
    driver.select("TST-1");
    JiraClient admin = new JiraClient(url, false, "admin", "admin", new RemoteSettings(), JiraConnector.getUserAgent());
    admin.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);

    // a wrong password, the right one typed in its one prompt: the account is not locked (after three
    // refusals), so it syncs with no second prompt
    JDialog prompt = editPassword(driver, "wrongpw");
    WindowDriver.onEdt(() -> {
      WindowDriver.find(prompt, JPasswordField.class, f -> true).setText("john");
      return null;
    });
    String made = RunningProgram.createIssue(admin, "TST", 10000, 1, "Made while asked");
    WindowDriver.press(prompt, "OK");
    driver.select(made);
    for (Window window : Window.getWindows())
      assertFalse(window.isShowing() && window instanceof JDialog && ((JDialog) window).getTitle().equals(prompt.getTitle()));

    // a wrong password, its prompt cancelled: the metadata loads of the syncs that the change starts
    // do not send it again, so the right password then syncs with no prompt
    WindowDriver.press(editPassword(driver, "wrongpw"), "Cancel");
    made = RunningProgram.createIssue(admin, "TST", 10000, 1, "Made after the cancel");
    assertNull(editPassword(driver, "john"));
    driver.select(made);
  }

  /**
   * Types the password in the credentials prompt and presses OK.
   */
  private static void answer(JDialog prompt, String password) throws Exception {
    WindowDriver.onEdt(() -> {
      WindowDriver.find(prompt, JPasswordField.class, f -> true).setText(password);
      return null;
    });
    WindowDriver.press(prompt, "OK");
  }

  /**
   * How many credentials prompts show.
   */
  private static long prompts() throws Exception {
    return WindowDriver.onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JDialog
      && String.valueOf(((JDialog) w).getTitle()).contains("Please Enter Correct JIRA Credentials")).count());
  }

  @Test
  public void eachWrongPasswordTypedInThePromptIsRefusedOnceAndAskedForOnce() throws Exception {
    File home = RunningProgram.newFolder();
    String url = RunningProgram.newServer(seed -> seed);
    RunningProgram.awaitSync(RunningProgram.connect(Main.start(home), "c1", "john", url));
    WindowDriver driver = WindowDriver.open(Main.start(home));
    driver.select("TST-1");
    JiraClient admin = new JiraClient(url, false, "admin", "admin", new RemoteSettings(), JiraConnector.getUserAgent());
    admin.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);

    // a wrong password, another wrong one typed in its prompt: the answer's settings change does not let the
    // syncs it starts log in beside the login that asked, so the server refuses it once and one prompt asks again
    JDialog prompt = editPassword(driver, "wrongpw");
    answer(prompt, "wrong2");
    JDialog again = WindowDriver.dialog(prompt.getTitle());
    Thread.sleep(1000);
    assertEquals(1, prompts());
    // the right password typed in it: two refusals did not lock the account, so it syncs with no further prompt
    String made = RunningProgram.createIssue(admin, "TST", 10000, 1, "Made while asked again");
    answer(again, "john");
    driver.select(made);
    assertEquals(0, prompts());
  }
}
