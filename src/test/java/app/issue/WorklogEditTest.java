package app.issue;

import static org.junit.Assert.*;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Job 13, work log: work logs edited and deleted in the window reach the server on upload (a class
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
}
