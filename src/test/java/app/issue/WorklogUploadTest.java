package app.issue;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 13, work log: logged, edited and deleted work reaches the server on upload, and the work
 * log loads with what the user may do with it.
 */
public class WorklogUploadTest {
  private static JiraClient client;

  @BeforeClass
  public static void start() throws Exception {
    Main.start(RunningProgram.newFolder());
    client = new JiraClient(RunningProgram.serverUrl(), false, "john", "john", null, JiraConnector.getUserAgent());
    client.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
  }

  private static void upload(String key, ModelHolder step) {
    ChangeTracker tracker = new ChangeTracker();
    tracker.setToken(key);
    tracker.addAttachments(Collections.singletonList(step));
    client.processIssue(tracker, null, client.getState(), null);
  }

  private static WorklogKeys work(String comment, long startMillis, long spentMillis) {
    WorklogKeys work = new WorklogKeys();
    work.put(WorklogKeys.WORKLOG_COMMENT, comment);
    work.put(WorklogKeys.START_DATE, new Date(startMillis));
    work.put(WorklogKeys.TIME_SPENT_MILLISECONDS, spentMillis);
    return work;
  }

  private static WorklogKeys find(List worklogs, String comment) {
    for (Object o : worklogs)
      if (comment.equals(((WorklogKeys) o).get(WorklogKeys.WORKLOG_COMMENT)))
        return (WorklogKeys) o;
    return null;
  }

  @Test
  public void loggedWorkIsSentEditedAndDeleted() throws Exception {
    upload("TST-3", new FixedRemainingTime(new IssueRequestParams(), BaseVersionedItem.NULL_ID,
      work("Wrote the test", 1700000000000L, 5400000L), false, 1));
    SearchOptions loaded = client.getRemoteIssue("TST-3", null, client.getState());
    WorklogKeys logged = find(loaded.getValues(), "Wrote the test");
    assertEquals("john", logged.get(WorklogKeys.WORKLOG_AUTHOR));
    assertEquals(Long.valueOf(5400000), logged.get(WorklogKeys.TIME_SPENT_MILLISECONDS));
    // may log work, and may edit and delete own work; no one else's work is there to ask about
    assertEquals(Boolean.TRUE, loaded.getFirstFlag());
    assertEquals(Boolean.TRUE, loaded.getSecondFlag());
    assertEquals(Boolean.TRUE, loaded.getFourthFlag());
    assertNull(loaded.getThirdFlag());

    WorklogKeys edit = work("Wrote two tests", 1700000000000L, 150000L);
    edit.put(WorklogKeys.WORKLOG_ID, logged.get(WorklogKeys.WORKLOG_ID));
    upload("TST-3", new FixedRemainingTime(new IssueRequestParams(), BaseVersionedItem.INVALID_ID, edit, true, 2));
    WorklogKeys edited = find(client.getRemoteIssue("TST-3", null, client.getState()).getValues(), "Wrote two tests");
    // sent in whole minutes
    assertEquals(Long.valueOf(120000), edited.get(WorklogKeys.TIME_SPENT_MILLISECONDS));

    upload("TST-3", new NamedVersion(new IssueRequestParams(), BaseVersionedItem.NULL_ID,
      (String) logged.get(WorklogKeys.WORKLOG_ID), 3));
    assertNull(find(client.getRemoteIssue("TST-3", null, client.getState()).getValues(), "Wrote two tests"));
  }
}
