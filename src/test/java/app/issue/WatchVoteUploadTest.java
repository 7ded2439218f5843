package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import javax.swing.JEditorPane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 16, watch, vote and manage watchers: the issue view's actions in the window change the
 * issue's local version, the upload sends the flags and the watchers to the stand-in server, and
 * the issue's pages read back show them.
 */
public class WatchVoteUploadTest {
  private static final int TST_2 = 10001;

  @BeforeClass
  public static void startProgram() throws Exception {
    RunningProgram.started();
  }

  private static IssueBuilder peek(JiraClient client) {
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
    main.getWorkspace().updateConfiguration("watch", settings);
    IssueSource source = RunningProgram.awaitSync((IssueSource) main.getWorkspace().findConnection("watch"));
    JiraClient john = new JiraClient(server, false, "john", "john", new RemoteSettings(), JiraConnector.getUserAgent());
    john.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
    WindowDriver window = WindowDriver.open(main);
    window.select("TST-2");
    // the issue shown downloads its details, with its watcher, mary
    FieldBinding watchers = source.getIssueContext().fieldBindings.watchingField.listField;
    Artifact[] listed = null;
    for (long end = System.currentTimeMillis() + 10000; (listed == null || listed.length == 0) && System.currentTimeMillis() < end; Thread.sleep(100))
      listed = (Artifact[]) watchers.loadValue(source.findIssueByKey("TST-2"));
    window.menu("Issue", "Watch");
    window.menu("Issue", "Vote");
    window.menu("Issue", "Manage Watchers\u2026");
    assertEquals("mary, john", WindowDriver.answer("Input", "mary, john, admin"));
    JEditorPane details = WindowDriver.onEdt(() -> WindowDriver.find(window.window.frame, JEditorPane.class, p -> true));
    String page = WindowDriver.onEdt(() -> details.getText().replaceAll("<[^>]*>|\\s+", ""));
    assertTrue(page, page.contains("Votes:1") && page.contains("Watching:3"));
    window.menu("Connection", "Upload selected");
    IssueBuilder issue = peek(john);
    // the watchers are sent last
    List expected = Arrays.asList("mary", "john", "admin");
    for (long end = System.currentTimeMillis() + 10000; !expected.equals(issue.getValue(IssueField.LIST_WATCHERS)) && System.currentTimeMillis() < end; Thread.sleep(100))
      issue = peek(john);
    assertEquals(expected, issue.getValue(IssueField.LIST_WATCHERS));
    assertEquals(Boolean.TRUE, issue.getValue(IssueField.WATCHING));
    assertEquals(Boolean.TRUE, issue.getValue(IssueField.VOTED));
    assertEquals(Arrays.asList("john"), issue.getValue(IssueField.LIST_VOTERS));
  }

  @Test
  public void unknownWatcherFailsTheUploadWithItsName() throws Exception {
    ChangeTracker change = RunningProgram.change("DEMO-1");
    change.getChangeSet().addTag(IssueField.LIST_WATCHERS, "nobody");
    try {
      RunningProgram.client("john").processIssue(change, new Progress(), ConditionSources.EMPTY, null);
      fail();
    } catch (UploadException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("not found: nobody"));
    }
  }
}
