package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 10, edit fields and upload: changed fields reach the stand-in server, a change made on the
 * server since the issue was loaded is a conflict, and a value the server refuses is reported.
 */
public class FieldUploadTest {
  @BeforeClass
  public static void startProgram() throws Exception {
    RunningProgram.started();
  }

  private static IssueBuilder load(JiraClient client) {
    return client.getIssue("TST-2", new Progress(), ConditionSources.EMPTY, FeedFormat.RSS);
  }

  private static ChangeTracker change(IssueBuilder loaded) {
    ChangeTracker change = RunningProgram.change("TST-2");
    change.setTimestamp((Date) loaded.getValue(IssueField.UPDATED));
    return change;
  }

  @Test
  public void changedFieldsAreUploadedAndAStaleIssueIsAConflict() throws Exception {
    JiraClient admin = RunningProgram.client("admin");
    IssueBuilder before = load(admin);
    ChangeTracker change = change(before);
    change.getChangeSet().setValue(IssueField.ENVIRONMENT, "Windows 11");
    change.getChangeSet().setValue(IssueField.PRIORITY_ID, Integer.valueOf(2));
    admin.processIssue(change, new Progress(), ConditionSources.EMPTY, null);
    assertFalse(change.getChangeSet().hasContent());
    IssueBuilder after = load(admin);
    assertEquals("Windows 11", after.getValue(IssueField.ENVIRONMENT));
    assertEquals(Integer.valueOf(2), after.getValue(IssueField.PRIORITY_ID));
    assertEquals(after.getValue(IssueField.UPDATED), change.getTimestamp());

    // the issue as loaded ten minutes before is out of date now
    ChangeTracker stale = change(before);
    stale.setTimestamp(new Date(stale.getTimestamp().getTime() - 600000L));
    stale.getChangeSet().setValue(IssueField.ENVIRONMENT, "Linux");
    try {
      admin.processIssue(stale, new Progress(), ConditionSources.EMPTY, null);
      fail();
    } catch (UploadConflictException e) {
      assertSame(stale, e.getIssue());
      assertEquals("Linux", stale.getChangeSet().getValue(IssueField.ENVIRONMENT));
    }
    assertEquals("Windows 11", load(admin).getValue(IssueField.ENVIRONMENT));
  }

  @Test
  public void refusedValueIsReportedAndStaysToUpload() throws Exception {
    JiraClient admin = RunningProgram.client("admin");
    ChangeTracker change = change(load(admin));
    change.getChangeSet().setValue(IssueField.LIST_FIXED_VERSION_IDS, Arrays.asList(Integer.valueOf(99999)));
    try {
      admin.processIssue(change, new Progress(), ConditionSources.EMPTY, null);
      fail();
    } catch (InvalidFieldValueException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("fixVersions=invalid value 99999"));
    }
    assertTrue(change.getChangeSet().hasContent());
  }

  @Test
  public void updateTimesWithinToleranceOrExactlyAnHourApartAreNoConflict() {
    ChangeTracker change = RunningProgram.change("TST-2");
    Date local = new Date(1000000000L);
    SyncUtil.checkUpdateConflict(local, new Date(local.getTime() + SyncUtil.updateTolerance), change, null);
    // a server a time zone off reports the same moment an hour apart
    SyncUtil.checkUpdateConflict(local, new Date(local.getTime() - 3600000L - 500), change, null);
    try {
      SyncUtil.checkUpdateConflict(local, new Date(local.getTime() + SyncUtil.updateTolerance + 1), change, null);
      fail();
    } catch (UploadConflictException e) {
      // expected
    }
    try {
      SyncUtil.checkUpdateConflict(null, local, change, null);
      fail();
    } catch (CompatibilityException e) {
      // the issue was never loaded
    }
  }
}
