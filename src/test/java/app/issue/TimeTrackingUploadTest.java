package app.issue;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 21, time tracking: the estimates as the client loads them, and a new remaining estimate
 * uploaded to the stand-in server.
 */
public class TimeTrackingUploadTest {
  @BeforeClass
  public static void startProgram() throws Exception {
    RunningProgram.started();
  }

  private static IssueBuilder load(JiraClient client) {
    return client.getIssue("TST-3", new Progress(), ConditionSources.EMPTY, FeedFormat.RSS);
  }

  @Test
  public void remainingEstimateIsUploadedAndLoadedInSeconds() throws Exception {
    JiraClient admin = RunningProgram.client("admin");
    IssueBuilder issue = load(admin);
    assertEquals(Integer.valueOf(3600), issue.getValue(IssueField.ORIGINAL_ESTIMATE_SECONDS));
    assertEquals(Integer.valueOf(3600), issue.getValue(IssueField.ESTIMATE_SECONDS));

    ChangeTracker change = RunningProgram.change("TST-3");
    change.setTimestamp((Date) issue.getValue(IssueField.UPDATED));
    change.getChangeSet().setValue(IssueField.ESTIMATE_SECONDS, Integer.valueOf(5400));
    admin.processIssue(change, new Progress(), ConditionSources.EMPTY, null);
    issue = load(admin);
    assertEquals(Integer.valueOf(5400), issue.getValue(IssueField.ESTIMATE_SECONDS));
    assertEquals("1h 30m", issue.getValue(IssueField.ESTIMATE));

    change = RunningProgram.change("TST-3");
    change.setTimestamp((Date) issue.getValue(IssueField.UPDATED));
    change.getChangeSet().setValue(IssueField.ESTIMATE_SECONDS, Integer.valueOf(3600));
    admin.processIssue(change, new Progress(), ConditionSources.EMPTY, null);
    assertEquals(Integer.valueOf(3600), load(admin).getValue(IssueField.ESTIMATE_SECONDS));
  }
}
