package app.issue;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

/**
 * Time tracking: the estimates and the time spent as the client loads them and the window
 * shows them, and a remaining estimate set in the window's panel uploaded to the stand-in server
 * for an issue with work logged, an unreadable one that changes nothing and one of 0m.
 */
public class TimeTrackingUploadTest {
  private static IssueBuilder load(JiraClient client) {
    return client.getIssue("TST-1", new Progress(), ConditionSources.EMPTY, FeedFormat.RSS);
  }

  @Test
  public void remainingEstimateSetInThePanelIsUploadedAndLoadedInSeconds() throws Exception {
    String server = RunningProgram.newServer(seed -> seed);
    WindowDriver window = WorklogUploadTest.window(server);
    JiraClient admin = WorklogUploadTest.client(server, "admin");
    IssueBuilder issue = load(admin);
    assertEquals(Integer.valueOf(28800), issue.getValue(IssueField.ORIGINAL_ESTIMATE_SECONDS));
    assertEquals(Integer.valueOf(21600), issue.getValue(IssueField.ESTIMATE_SECONDS));
    assertEquals(Integer.valueOf(7200), issue.getValue(IssueField.TIMESPENT_SECONDS));

    assertTrue(window.details(), window.details().contains("Time Spent: 2h Remaining Estimate: 6h Original Estimate: 1d"));
    // with time spent, the panel's estimate is the remaining one
    assertEquals("6h", window.field("Estimate:").getText());
    window.type("Estimate:", "1h 30m");
    window.menu("Edit", "Save");
    assertTrue(window.details(), window.details().contains("Remaining Estimate: 1h 30m"));
    window.menu("Connection", "Upload selected");
    for (long end = System.currentTimeMillis() + 10000; !Integer.valueOf(5400).equals(issue.getValue(IssueField.ESTIMATE_SECONDS))
      && System.currentTimeMillis() < end; Thread.sleep(100))
      issue = load(admin);
    assertEquals(Integer.valueOf(5400), issue.getValue(IssueField.ESTIMATE_SECONDS));
    assertEquals("1h 30m", issue.getValue(IssueField.ESTIMATE));
    assertEquals(Integer.valueOf(28800), issue.getValue(IssueField.ORIGINAL_ESTIMATE_SECONDS));
    assertEquals(Integer.valueOf(7200), issue.getValue(IssueField.TIMESPENT_SECONDS));
  }

  @Test
  public void unreadableEstimateChangesNothingAndZeroIsUploaded() throws Exception {
    String server = RunningProgram.newServer(seed -> seed);
    WindowDriver window = WorklogUploadTest.window(server);
    JiraClient admin = WorklogUploadTest.client(server, "admin");
    window.select("TST-3");
    assertEquals("1h", window.field("Estimate:").getText());
    Color normal = window.field("Estimate:").getBackground();
    // typed over the text, which empties it for a moment
    window.type("Estimate:", "abc");
    assertNotEquals(normal, window.field("Estimate:").getBackground());
    window.menu("Edit", "Save");
    assertTrue(window.details(), window.details().contains("Remaining Estimate: 1h Original Estimate: 1h"));
    window.type("Estimate:", "0m");
    assertEquals(normal, window.field("Estimate:").getBackground());
    window.menu("Edit", "Save");
    window.menu("Connection", "Upload selected");
    IssueBuilder issue = admin.getIssue("TST-3", new Progress(), ConditionSources.EMPTY, FeedFormat.RSS);
    for (long end = System.currentTimeMillis() + 10000; !Integer.valueOf(0).equals(issue.getValue(IssueField.ESTIMATE_SECONDS))
      && System.currentTimeMillis() < end; Thread.sleep(100))
      issue = admin.getIssue("TST-3", new Progress(), ConditionSources.EMPTY, FeedFormat.RSS);
    assertEquals(Integer.valueOf(0), issue.getValue(IssueField.ESTIMATE_SECONDS));
  }
}
