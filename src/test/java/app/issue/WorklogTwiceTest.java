package app.issue;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Work log: work logged twice and an entry edited on one issue before one upload add up,
 * in the window and on the server (a class of its own: the program's start registers its services
 * statically, one JVM per test class).
 */
public class WorklogTwiceTest {
  @Test
  public void workLoggedTwiceAndAnEditBeforeOneUploadAddUp() throws Exception {
    // TST-1: john's 2h, remaining 6h
    String server = RunningProgram.newServer(seed -> seed);
    WindowDriver window = WorklogUploadTest.window(server);
    JiraClient john = WorklogUploadTest.client(server, "john");
    assertFalse(WorklogUploadTest.logWork(window, "1h", null).isShowing());
    assertFalse(WorklogUploadTest.logWork(window, "1h", null).isShowing());
    String page = WorklogUploadTest.details(window, shown -> shown.contains("Time Spent: 4h Remaining Estimate: 4h"));
    assertTrue(page, page.contains("Time Spent: 4h Remaining Estimate: 4h"));
    // the 2h entry made 1h gives the hour back to the remaining estimate
    WorklogEditTest.editWork(window, "Looked for the cause", "1h");
    page = WorklogUploadTest.details(window, shown -> shown.contains("Time Spent: 3h Remaining Estimate: 5h"));
    assertTrue(page, page.contains("Time Spent: 3h Remaining Estimate: 5h"));
    window.menu("Connection", "Upload selected");
    // once the edit, sent after the two entries, is on the server
    WindowDriver.await(Long.valueOf(3600000), () -> WorklogUploadTest.find(john.getRemoteIssue("TST-1", null, john.getState()).getValues(),
      "Looked for the cause").get(WorklogKeys.TIME_SPENT_MILLISECONDS));
    assertEquals(3, john.getRemoteIssue("TST-1", null, john.getState()).getValues().size());
    assertEquals(Integer.valueOf(18000), WorklogUploadTest.serverIssue(john, "TST-1", WorklogUploadTest.spent(10800)).getValue(IssueField.ESTIMATE_SECONDS));
    // the entries as the server has them, with their ids, once downloaded: logged with no comment, they show none
    WindowDriver.await(Boolean.TRUE, () -> WindowDriver.onEdt(() -> {
      for (int i = 0; i < window.window.worklogs.getModel().getSize(); i++)
        if (((WorklogRecord) window.window.worklogs.getModel().getElementAt(i)).getWorklogId() == null)
          return false;
      return true;
    }));
    assertTrue(window.rows(window.window.worklogs).toString(), window.rows(window.window.worklogs).get(2).endsWith(", 1h: "));
  }
}
