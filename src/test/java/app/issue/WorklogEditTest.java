package app.issue;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Work log: work logs edited and deleted in the window reach the server on upload (a class
 * of its own: the program's start registers its services statically, one JVM per test class).
 */
public class WorklogEditTest {
  /**
   * Selects the row of the shown issue's work log that holds the text.
   */
  static void selectWork(WindowDriver window, String text) throws Exception {
    List<String> rows = window.rows(window.window.worklogs);
    for (int i = 0; i < rows.size(); i++)
      if (rows.get(i).contains(text))
        window.row(window.window.worklogs, i);
  }

  /**
   * Edits the work log row with this comment to the time spent, the estimate adjusted
   * automatically, as a user does from the Issue menu.
   */
  static void editWork(WindowDriver window, String comment, String spent) throws Exception {
    selectWork(window, comment);
    window.menu("Issue", "Edit Work Log");
    JDialog dialog = WindowDriver.dialog("Edit Work Log");
    WindowDriver.press(dialog, "Adjust automatically");
    WindowDriver.onEdt(() -> {
      WindowDriver.find(dialog, JTextField.class, field -> true).setText(spent);
      return null;
    });
    WindowDriver.press(dialog, "Change Log");
  }

  @Test
  public void workLogsEditedAndDeletedInTheWindowChangeTheServersWorkLogAndTime() throws Exception {
    // TST-1: john's 2h and 1h, remaining 6h
    String server = RunningProgram.newServer(seed -> seed.replace("Looked for the cause</worklog>",
      "Looked for the cause</worklog><worklog id=\"10099\" author=\"john\" start=\"2026-11-06 09:00\" spent=\"3600\">Tried a fix</worklog>"));
    WindowDriver window = WorklogUploadTest.window(server);
    JiraClient john = WorklogUploadTest.client(server, "john");
    editWork(window, "Looked for the cause", "1h");
    selectWork(window, "Tried a fix");
    window.menu("Issue", "Delete Work Log");
    WindowDriver.press(WindowDriver.dialog("Delete 1 Work Log Entry"), "Delete Log");
    assertTrue(window.rows(window.window.worklogs).toString(), window.rows(window.window.worklogs).get(1).endsWith("Tried a fix (deleted)"));
    // the hour taken off and the hour deleted are given back to the remaining estimate
    assertTrue(window.details(), window.details().contains("Time Spent: 1h Remaining Estimate: 1d"));
    window.menu("Connection", "Upload selected");
    assertEquals(Integer.valueOf(28800), WorklogUploadTest.serverIssue(john, "TST-1", WorklogUploadTest.spent(3600)).getValue(IssueField.ESTIMATE_SECONDS));
    List worklogs = john.getRemoteIssue("TST-1", null, john.getState()).getValues();
    assertEquals(1, worklogs.size());
    assertEquals(Long.valueOf(3600000), WorklogUploadTest.find(worklogs, "Looked for the cause").get(WorklogKeys.TIME_SPENT_MILLISECONDS));
  }

  /**
   * Edits john's comment of TST-1 to the text, as a user does from the Issue menu, until its row
   * shows it.
   */
  static void editComment(WindowDriver window, String text) throws Exception {
    window.row(window.window.comments, 0);
    window.menu("Issue", "Edit Comment");
    WindowDriver.answer("Crash when saving a file", text);
    WindowDriver.await(true, () -> window.rows(window.window.comments).get(0).endsWith(": " + text));
  }

  /**
   * A work-log edit and a comment edit of TST-1 reach the server in one upload with no conflict
   * listed; work logged beside a comment edit while the priority was changed on the server is
   * logged once; done again after the comment was edited on the server, the conflict is listed
   * and, once resolved, both go up.
   */
  @Test
  public void workLogAndCommentEditedTogetherAreUploadedWithNoFalseConflict() throws Exception {
    String server = RunningProgram.newServer(seed -> seed);
    WindowDriver window = WorklogUploadTest.window(server);
    JiraClient john = WorklogUploadTest.client(server, "john");
    // the comment's body is read into the slot named security level
    Callable comment = () -> ((ChangeAuthorInfo) ((List) john.getIssue("TST-1", null, john.getState(),
      FeedFormat.SOAP_WITH_COMMENTS).getValue(IssueField.LIST_COMMENTS)).get(0)).getSecurityLevel();
    JiraClient admin = WorklogUploadTest.client(server, "admin");
    editComment(window, "Seen once");
    editWork(window, "Looked for the cause", "1h");
    window.menu("Connection", "Upload selected");
    assertEquals("Seen once", WindowDriver.await("Seen once", comment));
    assertEquals(Integer.valueOf(3600), WorklogUploadTest.serverIssue(john, "TST-1", WorklogUploadTest.spent(3600)).getValue(IssueField.TIMESPENT_SECONDS));
    assertEquals("", window.window.problems.getText());
    // the issue's download after the upload comes within seconds
    Thread.sleep(3000);

    WorklogUploadTest.logWork(window, "1h", null);
    editComment(window, "Seen again");
    ChangeTracker priority = RunningProgram.change("TST-1");
    priority.setTimestamp((Date) admin.getIssue("TST-1", null, admin.getState(), FeedFormat.SOAP).getValue(IssueField.UPDATED));
    priority.getChangeSet().setValue(IssueField.PRIORITY_ID, Integer.valueOf(1));
    admin.processIssue(priority, null, admin.getState(), null);
    window.menu("Connection", "Upload selected");
    assertEquals("Seen again", WindowDriver.await("Seen again", comment));
    assertEquals(Integer.valueOf(7200), WorklogUploadTest.serverIssue(john, "TST-1", WorklogUploadTest.spent(7200)).getValue(IssueField.TIMESPENT_SECONDS));
    assertEquals("", window.window.problems.getText());
    Thread.sleep(3000);

    editComment(window, "Seen twice");
    editWork(window, "Looked for the cause", "3h");
    ChangeTracker meanwhile = RunningProgram.change("TST-1");
    meanwhile.setTimestamp((Date) admin.getIssue("TST-1", null, admin.getState(), FeedFormat.SOAP).getValue(IssueField.UPDATED));
    meanwhile.getChangeSet().addAttachment(10000, "Their words", null, null);
    admin.processIssue(meanwhile, null, admin.getState(), null);
    window.menu("Connection", "Upload selected");
    assertEquals(true, WindowDriver.await(true, () -> window.window.problems.getText().contains("TST-1: Upload Conflict")));
    assertEquals("Their words", comment.call());
    // resolved, the comment goes up with the work log's edit, which waited
    window.menu("Actions", "Resolve Conflict: Keep Local Values");
    window.menu("Connection", "Upload selected");
    assertEquals("Seen twice", WindowDriver.await("Seen twice", comment));
    assertEquals(Integer.valueOf(14400), WorklogUploadTest.serverIssue(john, "TST-1", WorklogUploadTest.spent(14400)).getValue(IssueField.TIMESPENT_SECONDS));
  }
}
