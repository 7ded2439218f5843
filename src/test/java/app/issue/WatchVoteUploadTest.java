/*
 * End-to-end tests of watching, voting and watcher lists. Each test starts the program in a fresh
 * folder, connects it to a new server, drives the main window through WindowDriver, and then reads
 * the issue back through a separate client logged in as the user. Uploads reach the server in the
 * background, so these reads poll for up to 10 seconds before asserting. The last test sends an
 * unknown watcher through processIssue directly and expects the upload to fail.
 */
package app.issue;

import static org.junit.Assert.*;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Watch, vote and manage watchers: the issue view's actions in the window change the
 * issue's local version, the upload sends the flags and the watchers to the stand-in server, and
 * the issue's pages read back show them.
 */
public class WatchVoteUploadTest {
  /**
   * The id that peek sends along with the key "TST-2".
   */
  private static final int TST_2 = 10001;

  @BeforeClass
  public static void startProgram() throws Exception {
    // Runs once before all the tests in this class.
    RunningProgram.started();
  }

  private static IssueBuilder peek(JiraClient client) {
    // A new builder on each call, so a value from an earlier read cannot survive into this one.
    IssueBuilder issue = new IssueBuilder();
    client.peekAt("TST-2", TST_2, issue, ConditionSources.EMPTY);
    return issue;
  }


  @Test
  public void watchVoteAndWatchersAreUploadedFromTheWindow() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    LinkSource settings = RunningProgram.connectionSettings("john");
    String server = RunningProgram.newServer(seed -> seed);
    settings.setString("baseURL", server);
    // The connection named "watch" is created from these settings, with baseURL pointing at the
    // new server.
    main.getWorkspace().updateConfiguration("watch", settings);
    IssueSource source = RunningProgram.awaitSync((IssueSource) main.getWorkspace().findConnection("watch"));
    // A client of its own, logged in as john, reads the server state independently of the window.
    JiraClient john = new JiraClient(server, false, "john", "john", new RemoteSettings(), JiraConnector.getUserAgent());
    john.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
    WindowDriver window = WindowDriver.open(main);
    window.select("TST-2");
    // the issue shown downloads its details, with its watcher, mary
    FieldBinding watchers = source.getIssueContext().fieldBindings.watchingField.listField;
    Artifact[] listed = null;
    // Polls until the watcher list is non-empty or 10 seconds pass. A timeout does not fail here;
    // the later asserts would.
    for (long end = System.currentTimeMillis() + 10000; (listed == null || listed.length == 0) && System.currentTimeMillis() < end; Thread.sleep(100))
      listed = (Artifact[]) watchers.loadValue(source.findIssueByKey("TST-2"));
    window.menu("Issue", "Watch");
    window.menu("Issue", "Vote");
    window.menu("Issue", "Manage Watchers\u2026");
    // The dialog shows "mary, john", since the Watch click before it has already added john
    // locally; the test then types "mary, john, admin".
    assertEquals("mary, john", WindowDriver.answer("Input", "mary, john, admin"));
    JEditorPane details = WindowDriver.onEdt(() -> WindowDriver.find(window.window.frame, JEditorPane.class, p -> true));
    // Tags and white space are removed from the HTML, so "Votes:1" and "Watching:3" match however
    // the page is laid out.
    String page = WindowDriver.onEdt(() -> details.getText().replaceAll("<[^>]*>|\\s+", ""));
    assertTrue(page, page.contains("Votes:1") && page.contains("Watching:3"));
    window.menu("Connection", "Upload selected");
    IssueBuilder issue = peek(john);
    // the upload's steps reach the server one after another: wait for the watchers and the vote
    List expected = Arrays.asList("mary", "john", "admin");
    // The loop stops only when both the full watcher list and the vote have arrived.
    for (long end = System.currentTimeMillis() + 10000; !(expected.equals(issue.getValue(IssueField.LIST_WATCHERS))
      && Boolean.TRUE.equals(issue.getValue(IssueField.VOTED))) && System.currentTimeMillis() < end; Thread.sleep(100))
      issue = peek(john);
    assertEquals(expected, issue.getValue(IssueField.LIST_WATCHERS));
    assertEquals(Boolean.TRUE, issue.getValue(IssueField.WATCHING));
    assertEquals(Boolean.TRUE, issue.getValue(IssueField.VOTED));
    // The vote is john's alone.
    assertEquals(Arrays.asList("john"), issue.getValue(IssueField.LIST_VOTERS));
  }

  @Test
  public void watchersEditedInASecondConnectionKeepTheListedOnes() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    String server = RunningProgram.newServer(seed -> seed);
    RunningProgram.awaitSync(RunningProgram.connect(main, "first", "john", server));
    IssueSource second = RunningProgram.awaitSync(RunningProgram.connect(main, "second", "mary", server));
    WindowDriver window = WindowDriver.open(main);
    WindowDriver.onEdt(() -> {
      // Selecting mary's connection makes TST-2 in the window come from that connection.
      window.window.connectionList.setSelectedValue(second, false);
      return null;
    });
    window.select("TST-2");
    window.menu("Issue", "Manage Watchers\u2026");
    // the users that mary's connection lists stay, and her Watch mark follows her name
    assertEquals("mary", WindowDriver.answer("Input", "mary, john"));
    // checked gives null for an item that is not a check box; await keeps polling until it is
    // TRUE.
    assertEquals(Boolean.TRUE, WindowDriver.await(Boolean.TRUE, () -> checked(window, "Watch")));
    window.menu("Connection", "Upload selected");
    JiraClient mary = new JiraClient(server, false, "mary", "mary", new RemoteSettings(), JiraConnector.getUserAgent());
    mary.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
    List expected = Arrays.asList("mary", "john");
    IssueBuilder issue = peek(mary);
    for (long end = System.currentTimeMillis() + 10000; !expected.equals(issue.getValue(IssueField.LIST_WATCHERS)) && System.currentTimeMillis() < end; Thread.sleep(100))
      issue = peek(mary);
    assertEquals(expected, issue.getValue(IssueField.LIST_WATCHERS));
    assertEquals(Boolean.TRUE, issue.getValue(IssueField.WATCHING));
  }

  /**
   * Whether the Issue menu's item shows a check mark; null when it is no check box.
   */
  private static Boolean checked(WindowDriver window, String item) throws Exception {
    return WindowDriver.onEdt(() -> {
      // The first menu item with that text decides; a plain menu item gives null, not false.
      for (Component c : window.window.issueActions.getMenuComponents())
        if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()))
          return c instanceof JCheckBoxMenuItem ? ((JCheckBoxMenuItem) c).isSelected() : null;
      return null;
    });
  }

  @Test
  public void watchAndVoteItemsShowTheUsersStateAndTurnItOver() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    String server = RunningProgram.newServer(seed -> seed);
    RunningProgram.awaitSync(RunningProgram.connect(main, "state", "john", server));
    WindowDriver window = WindowDriver.open(main);
    window.select("TST-1");
    // john watches TST-1 and has not voted for it
    assertEquals(Boolean.TRUE, WindowDriver.await(Boolean.TRUE, () -> checked(window, "Watch")));
    assertEquals(Boolean.FALSE, checked(window, "Vote"));
    window.menu("Issue", "Watch");
    // Clicking Watch clears the check locally, before any upload.
    assertEquals(Boolean.FALSE, WindowDriver.await(Boolean.FALSE, () -> checked(window, "Watch")));
    window.menu("Connection", "Upload selected");
    JiraClient john = new JiraClient(server, false, "john", "john", new RemoteSettings(), JiraConnector.getUserAgent());
    john.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
    IssueBuilder issue = new IssueBuilder();
    // Each poll makes a new builder inside the peekAt call, so the loop reads only the latest
    // page.
    for (long end = System.currentTimeMillis() + 10000; !Boolean.FALSE.equals(issue.getValue(IssueField.WATCHING)) && System.currentTimeMillis() < end; Thread.sleep(100))
      john.peekAt("TST-1", 10000, issue = new IssueBuilder(), ConditionSources.EMPTY);
    assertEquals(Boolean.FALSE, issue.getValue(IssueField.WATCHING));
  }

  @Test
  public void voteIsNotOfferedOnAnIssueThatTheUserReported() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "reporter", "mary", RunningProgram.newServer(seed -> seed)));
    WindowDriver window = WindowDriver.open(main);
    // mary reported TST-2: once its page is read, Vote is disabled and Watch is not
    window.select("TST-2");
    // The string lists Vote and Watch in menu order with their enabled state; await polls until it
    // equals the expected string, which also needs Vote to come before Watch.
    assertEquals("Vote false, Watch true", WindowDriver.await("Vote false, Watch true", () -> WindowDriver.onEdt(() -> {
      String enabled = "";
      for (Component c : window.window.issueActions.getMenuComponents())
        if (c instanceof JMenuItem && Arrays.asList("Vote", "Watch").contains(((JMenuItem) c).getText()))
          enabled += (enabled.isEmpty() ? "" : ", ") + ((JMenuItem) c).getText() + " " + c.isEnabled();
      return enabled;
    })));
  }

  @Test
  public void unknownWatcherFailsTheUploadWithItsName() throws Exception {
    ChangeTracker change = RunningProgram.change("DEMO-1");
    // "nobody" is a watcher name that the server does not know.
    change.getChangeSet().addTag(IssueField.LIST_WATCHERS, "nobody");
    try {
      RunningProgram.client("john").processIssue(change, new Progress(), ConditionSources.EMPTY, null);
      fail();
    } catch (UploadException e) {
      // The server's refusal reaches the caller as an UploadException that names the user who was
      // not found.
      assertTrue(e.getMessage(), e.getMessage().contains("not found: nobody"));
    }
  }
}
