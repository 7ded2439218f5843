package app.issue;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Work log: work logged, edited and deleted in the window reaches the server on upload with
 * the remaining-estimate choice made; invalid work is refused before it is sent, and the work log
 * loads with what the user may do with it.
 */
public class WorklogUploadTest {
  private static JiraClient client;

  @BeforeClass
  public static void start() throws Exception {
    RunningProgram.started();
    client = RunningProgram.client("john");
  }

  private static void upload(String key, ModelHolder step) {
    ChangeTracker tracker = RunningProgram.change(key);
    // the step waits in the issue's edit history until the upload, as the work-log form leaves it
    tracker.addAttachments(EditStepCodec.deserialize(EditStepCodec.serialize(Collections.singletonList(step))));
    client.processIssue(tracker, null, client.getState(), null);
  }

  private static WorklogKeys work(String comment, long startMillis, long spentMillis) {
    WorklogKeys work = new WorklogKeys();
    work.put(WorklogKeys.WORKLOG_COMMENT, comment);
    work.put(WorklogKeys.START_DATE, new Date(startMillis));
    work.put(WorklogKeys.TIME_SPENT_MILLISECONDS, spentMillis);
    return work;
  }

  static WorklogKeys find(List worklogs, String comment) {
    for (Object o : worklogs)
      if (comment.equals(((WorklogKeys) o).get(WorklogKeys.WORKLOG_COMMENT)))
        return (WorklogKeys) o;
    return null;
  }

  /**
   * The issue as the server's feed gives it, once that holds of it (within 10 seconds).
   */
  static IssueBuilder serverIssue(JiraClient client, String key, Predicate<IssueBuilder> done) throws Exception {
    IssueBuilder issue = client.getIssue(key, new Progress(), ConditionSources.EMPTY, FeedFormat.RSS);
    for (long end = System.currentTimeMillis() + 10000; !done.test(issue) && System.currentTimeMillis() < end; Thread.sleep(100))
      issue = client.getIssue(key, new Progress(), ConditionSources.EMPTY, FeedFormat.RSS);
    return issue;
  }

  /**
   * The window's details page, once that holds of it (within 10 seconds).
   */
  static String details(WindowDriver window, Predicate<String> done) throws Exception {
    String page = window.details();
    for (long end = System.currentTimeMillis() + 10000; !done.test(page) && System.currentTimeMillis() < end; Thread.sleep(100))
      page = window.details();
    return page;
  }

  static Predicate<IssueBuilder> spent(int seconds) {
    return issue -> Integer.valueOf(seconds).equals(issue.getValue(IssueField.TIMESPENT_SECONDS));
  }

  /**
   * Logs the time on the selected issue in the window's Log Work dialog, with the remaining
   * estimate set to the time given, or adjusted automatically; the dialog once it is done.
   */
  static JDialog logWork(WindowDriver window, String spent, String remaining) throws Exception {
    window.menu("Actions", "Log Work\u2026");
    JDialog dialog = WindowDriver.dialog("Log Work");
    JTextField time = WindowDriver.find(dialog, JTextField.class, field -> true);
    JTextField estimate = WindowDriver.find(dialog, JTextField.class, field -> field.getColumns() == 8);
    WindowDriver.press(dialog, remaining == null ? "Adjust automatically" : "Set to:");
    WindowDriver.onEdt(() -> {
      time.setText(spent);
      estimate.setText(remaining == null ? "0" : remaining);
      return null;
    });
    WindowDriver.press(dialog, "Add to Log");
    return dialog;
  }

  /**
   * The window of the program with a connection as john to a stand-in server of its own, TST-1
   * selected once its details (with its work log) are downloaded, as a user waits for the page.
   */
  static WindowDriver window(String server) throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.awaitSync(RunningProgram.connect(main, "worklog", "john", server));
    WindowDriver window = WindowDriver.open(main);
    window.select("TST-1");
    FieldBinding worklogs = source.getFieldContext().fieldBindings.worklogsField;
    for (long end = System.currentTimeMillis() + 10000; worklogs.get(source.findIssueByKey("TST-1")) == null && System.currentTimeMillis() < end;)
      Thread.sleep(100);
    // the list shows the downloaded issue again within a second
    Thread.sleep(1500);
    return window;
  }

  static JiraClient client(String server, String user) throws Exception {
    JiraClient client = new JiraClient(server, false, user, user, new RemoteSettings(), JiraConnector.getUserAgent());
    client.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
    return client;
  }

  @Test
  public void workLoggedInTheWindowIsUploadedWithTheRemainingEstimateChosen() throws Exception {
    String server = RunningProgram.newServer(seed -> seed);
    WindowDriver window = window(server);
    JiraClient john = client(server, "john");
    // a time that can't be read is shown in the error color, and nothing is logged
    JDialog dialog = logWork(window, "abc", null);
    JTextField time = WindowDriver.find(dialog, JTextField.class, field -> true);
    assertTrue(dialog.isShowing());
    assertNotEquals(WindowDriver.find(dialog, JTextField.class, field -> field.getColumns() == 8).getBackground(), time.getBackground());
    WindowDriver.press(dialog, "Cancel");

    // TST-1: spent 2h, remaining 6h on the server
    assertFalse(logWork(window, "1h 30m", null).isShowing());
    assertTrue(window.details(), window.details().contains("Time Spent: 3h 30m Remaining Estimate: 4h 30m Original Estimate: 1d"));
    // TST-2: no time tracked
    window.select("TST-2");
    assertFalse(logWork(window, "1h", "3h").isShowing());
    window.select("TST-1", "TST-2");
    window.menu("Connection", "Upload selected");
    assertEquals(Integer.valueOf(16200), serverIssue(john, "TST-1", spent(12600)).getValue(IssueField.ESTIMATE_SECONDS));
    assertEquals(Integer.valueOf(10800), serverIssue(john, "TST-2", spent(3600)).getValue(IssueField.ESTIMATE_SECONDS));
    window.select("TST-2");
    String page = details(window, shown -> shown.contains("Time Spent: 1h Remaining Estimate: 3h"));
    assertTrue(page, page.contains("Time Spent: 1h Remaining Estimate: 3h"));
  }

  @Test
  public void repeatedAddOfTheSameWorkIsNotLoggedTwice() throws Exception {
    FixedRemainingTime add = new FixedRemainingTime(new IssueRequestParams(), BaseVersionedItem.NULL_ID,
      work("Reviewed", 1700100000000L, 3600000L), false, 4);
    upload("TST-2", add);
    upload("TST-2", add);
    int count = 0;
    for (Object o : client.getRemoteIssue("TST-2", null, client.getState()).getValues())
      if ("Reviewed".equals(((WorklogKeys) o).get(WorklogKeys.WORKLOG_COMMENT)))
        count++;
    assertEquals(1, count);
  }

  @Test
  public void invalidWorkIsRefusedBeforeItIsSent() throws Exception {
    WorklogKeys both = work("Both", 1700200000000L, 3600000L);
    both.put(WorklogKeys.WORKLOG_GROUP_LEVEL, "jira-users");
    both.put(WorklogKeys.WORKLOG_ROLE_LEVEL_ID, "10000");
    WorklogKeys noId = work("No id", 1700200000000L, 3600000L);
    WorklogKeys tooShort = work("Short", 1700200000000L, 59999L);
    ModelHolder[] steps = {new FixedRemainingTime(new IssueRequestParams(), BaseVersionedItem.NULL_ID, both, false, 5),
      new FixedRemainingTime(new IssueRequestParams(), BaseVersionedItem.NULL_ID, noId, true, 6),
      new FixedRemainingTime(new IssueRequestParams(), BaseVersionedItem.NULL_ID, tooShort, false, 7)};
    int before = client.getRemoteIssue("TST-2", null, client.getState()).getValues().size();
    for (ModelHolder step : steps) {
      try {
        upload("TST-2", step);
        fail();
      } catch (TypedServiceException e) {
        assertTrue(e.getMessage(), e.getErrorType() == UploadError.INVALID_DATA || e.getErrorType() == UploadError.MISSING_DATA);
      }
    }
    assertEquals(before, client.getRemoteIssue("TST-2", null, client.getState()).getValues().size());
  }

  @Test
  public void othersWorkLoadsAsNotChangeable() throws Exception {
    JiraClient mary = RunningProgram.client("mary");
    SearchOptions loaded = mary.getRemoteIssue("TST-1", null, mary.getState());
    assertNotNull(find(loaded.getValues(), "Looked for the cause"));
    assertEquals(Boolean.TRUE, loaded.getFirstFlag());
    assertEquals(Boolean.FALSE, loaded.getThirdFlag());
    assertEquals(Boolean.FALSE, loaded.getFifthFlag());
    assertNull(loaded.getSecondFlag());
  }
}
