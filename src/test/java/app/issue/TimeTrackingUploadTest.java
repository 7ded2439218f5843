package app.issue;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 21, time tracking: the estimates and the time spent as the client loads them, and a new
 * remaining estimate uploaded to the stand-in server for an issue with work logged.
 */
public class TimeTrackingUploadTest {
  @BeforeClass
  public static void startProgram() throws Exception {
    RunningProgram.started();
  }

  private static IssueBuilder load(JiraClient client) {
    return client.getIssue("TST-1", new Progress(), ConditionSources.EMPTY, FeedFormat.RSS);
  }

  private static void uploadRemaining(JiraClient client, IssueBuilder issue, int seconds) {
    ChangeTracker change = RunningProgram.change("TST-1");
    change.setTimestamp((Date) issue.getValue(IssueField.UPDATED));
    change.getChangeSet().setValue(IssueField.ESTIMATE_SECONDS, Integer.valueOf(seconds));
    client.processIssue(change, new Progress(), ConditionSources.EMPTY, null);
  }

  @Test
  public void remainingEstimateIsUploadedAndLoadedInSeconds() throws Exception {
    JiraClient admin = RunningProgram.client("admin");
    IssueBuilder issue = load(admin);
    assertEquals(Integer.valueOf(28800), issue.getValue(IssueField.ORIGINAL_ESTIMATE_SECONDS));
    assertEquals(Integer.valueOf(21600), issue.getValue(IssueField.ESTIMATE_SECONDS));
    int spent = ((Integer) issue.getValue(IssueField.TIMESPENT_SECONDS)).intValue();
    assertTrue(spent > 0);

    uploadRemaining(admin, issue, 5400);
    issue = load(admin);
    assertEquals(Integer.valueOf(5400), issue.getValue(IssueField.ESTIMATE_SECONDS));
    assertEquals("1h 30m", issue.getValue(IssueField.ESTIMATE));
    assertEquals(Integer.valueOf(28800), issue.getValue(IssueField.ORIGINAL_ESTIMATE_SECONDS));
    assertEquals(Integer.valueOf(spent), issue.getValue(IssueField.TIMESPENT_SECONDS));

    uploadRemaining(admin, issue, 21600);
    assertEquals(Integer.valueOf(21600), load(admin).getValue(IssueField.ESTIMATE_SECONDS));
  }
}
