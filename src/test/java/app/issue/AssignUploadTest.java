package app.issue;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 17, assign issues: the assignee of an upload reaches the stand-in server through its assign
 * form and is then no longer pending; an unknown user fails the upload and stays pending.
 */
public class AssignUploadTest {
  private static JiraClient john;

  @BeforeClass
  public static void start() throws Exception {
    RunningProgram.started();
    john = RunningProgram.client("john");
  }

  private static ChangeTracker assign(String key, String user) {
    ChangeTracker change = RunningProgram.change(key);
    change.setTimestamp((Date) john.getIssue(key, null, john.getState(), FeedFormat.SOAP).getValue(IssueField.UPDATED));
    change.getChangeSet().setValue(IssueField.ASSIGNEE_USER, user);
    return change;
  }

  private static Object assignee(String key) {
    return john.getIssue(key, new Progress(), john.getState(), FeedFormat.RSS).getValue(IssueField.ASSIGNEE_USER);
  }

  @Test
  public void assigneeIsUploadedAndNoLongerPending() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, 3, "Assign me");
    ChangeTracker change = assign(key, "mary");
    john.processIssue(change, new Progress(), john.getState(), null);
    assertEquals("mary", assignee(key));
    assertNull(change.getChangeSet().getValue(IssueField.ASSIGNEE_USER));
  }

  @Test
  public void unknownAssigneeFailsTheUploadAndStaysPending() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, 3, "Assign to nobody");
    Object before = assignee(key);
    ChangeTracker change = assign(key, "nobody");
    try {
      john.processIssue(change, new Progress(), john.getState(), null);
      fail();
    } catch (ServerValidationException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("nobody"));
    }
    assertEquals("nobody", change.getChangeSet().getValue(IssueField.ASSIGNEE_USER));
    assertEquals(before, assignee(key));
  }
}
