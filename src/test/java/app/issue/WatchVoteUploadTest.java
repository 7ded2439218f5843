package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 16, watch, vote and manage watchers: the flags and watcher changes of an upload reach the
 * stand-in server, and the issue's pages read back show them.
 */
public class WatchVoteUploadTest {
  private static final int DEMO_1 = 10003;

  @BeforeClass
  public static void startProgram() throws Exception {
    RunningProgram.started();
  }

  private static IssueBuilder peek(JiraClient client) {
    IssueBuilder issue = new IssueBuilder();
    client.peekAt("DEMO-1", DEMO_1, issue, ConditionSources.EMPTY);
    return issue;
  }

  @Test
  public void watchVoteAndWatchersAreUploadedAndReadBack() throws Exception {
    JiraClient mary = RunningProgram.client("mary");
    ChangeTracker change = RunningProgram.change("DEMO-1");
    change.getChangeSet().setValue(IssueField.WATCHING, Boolean.TRUE);
    change.getChangeSet().setValue(IssueField.VOTED, Boolean.TRUE);
    change.getChangeSet().addTag(IssueField.LIST_WATCHERS, "admin");
    mary.processIssue(change, new Progress(), ConditionSources.EMPTY, null);
    IssueBuilder issue = peek(mary);
    assertEquals(Boolean.TRUE, issue.getValue(IssueField.WATCHING));
    assertEquals(Boolean.TRUE, issue.getValue(IssueField.VOTED));
    assertEquals(Arrays.asList("mary", "admin"), issue.getValue(IssueField.LIST_WATCHERS));
    assertEquals(Integer.valueOf(2), issue.getValue(IssueField.WATCHERS_COUNT));
    assertEquals(Arrays.asList("mary"), issue.getValue(IssueField.LIST_VOTERS));

    change = RunningProgram.change("DEMO-1");
    change.getChangeSet().setValue(IssueField.WATCHING, Boolean.FALSE);
    change.getChangeSet().setValue(IssueField.VOTED, Boolean.FALSE);
    change.getChangeSet().addLabel(IssueField.LIST_WATCHERS, "admin");
    mary.processIssue(change, new Progress(), ConditionSources.EMPTY, null);
    issue = peek(mary);
    assertEquals(Boolean.FALSE, issue.getValue(IssueField.WATCHING));
    assertEquals(Boolean.FALSE, issue.getValue(IssueField.VOTED));
    assertEquals(Collections.emptyList(), issue.getValue(IssueField.LIST_WATCHERS));
    assertEquals(Collections.emptyList(), issue.getValue(IssueField.LIST_VOTERS));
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
