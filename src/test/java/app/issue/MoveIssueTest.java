package app.issue;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 19, move an issue: an upload that changes the project moves the issue through the server's
 * move wizard under a new key; one that names a parent converts it to a sub-task, changes its
 * parent, and an empty parent converts it back; a parent in another project fails the move.
 */
public class MoveIssueTest {
  private static final int TASK = 3;
  private static final int SUB_TASK = 5;
  private static JiraClient john;

  @BeforeClass
  public static void start() throws Exception {
    RunningProgram.started();
    john = RunningProgram.client("john");
  }

  private static IssueBuilder issue(String key) {
    return john.getIssue(key, new Progress(), john.getState(), FeedFormat.RSS);
  }

  /**
   * A change of the issue as the upload fills it: the issue's type goes along as it stands.
   */
  private static ChangeTracker change(String key, int type) {
    ChangeTracker change = RunningProgram.change(key);
    change.setTimestamp((Date) john.getIssue(key, null, john.getState(), FeedFormat.SOAP).getValue(IssueField.UPDATED));
    change.getChangeSet().putRawValue(IssueField.TYPE_ID, type);
    return change;
  }

  private static ChangeTracker toParent(String key, String parent, int type) {
    ChangeTracker change = change(key, type);
    change.getChangeSet().setValue(IssueField.MOVE_TO_PARENT, parent);
    change.getChangeSet().setValue(IssueField.TYPE_ID, type);
    john.processIssue(change, new Progress(), john.getState(), null);
    return change;
  }

  @Test
  public void issueIsMovedConvertedToSubTaskReparentedAndConvertedBack() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, TASK, "Belongs to the demo");
    String parent = RunningProgram.createIssue(john, "DEMO", 10001, TASK, "The demo's parent task");
    String other = RunningProgram.createIssue(john, "DEMO", 10001, TASK, "Another parent task");
    ChangeTracker move = change(key, TASK);
    move.getChangeSet().setValue(IssueField.PROJECT_ID, 10001);
    move.getChangeSet().setValue(IssueField.PROJECT, "DEMO");
    john.processIssue(move, new Progress(), john.getState(), null);
    String moved = move.getToken();
    assertTrue(moved, moved.startsWith("DEMO-"));
    assertTrue(move.isLocked());
    assertEquals("DEMO", issue(moved).getValue(IssueField.PROJECT_KEY));

    toParent(moved, parent, SUB_TASK);
    IssueBuilder sub = issue(moved);
    assertEquals(parent, sub.getValue(IssueField.PARENT));
    assertEquals(Integer.valueOf(SUB_TASK), sub.getValue(IssueField.TYPE_ID));

    toParent(moved, other, SUB_TASK);
    assertEquals(other, issue(moved).getValue(IssueField.PARENT));

    toParent(moved, "", TASK);
    IssueBuilder back = issue(moved);
    assertNull(back.getValue(IssueField.PARENT));
    assertEquals(Integer.valueOf(TASK), back.getValue(IssueField.TYPE_ID));
  }

  @Test
  public void parentInAnotherProjectFailsTheMove() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, TASK, "Stays where it is");
    try {
      toParent(key, "DEMO-1", SUB_TASK);
      fail();
    } catch (TypedServiceException e) {
      assertEquals(UploadError.MOVE_FAILED, e.getErrorType());
    }
    assertNull(issue(key).getValue(IssueField.PARENT));
  }
}
