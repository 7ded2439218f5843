package app.issue;

import static org.junit.Assert.*;

import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Edit and upload: edits made in the window before a download of the same issue arrives
 * (here the one that the window queues when the issue is shown again) are uploaded with no
 * conflict: the download finds the issue's comment of restricted visibility again, and work
 * logged after the download goes up with the work logged before it.
 */
public class DownloadAfterEditTest {
  private static void logWork(WindowDriver window) throws Exception {
    window.menu("Actions", "Log Work\u2026");
    JDialog dialog = WindowDriver.dialog("Log Work");
    JTextField time = WindowDriver.find(dialog, JTextField.class, field -> true);
    WindowDriver.press(dialog, "Adjust automatically");
    WindowDriver.onEdt(() -> {
      time.setText("1h");
      return null;
    });
    WindowDriver.press(dialog, "Add to Log");
  }

  /**
   * Shows another issue and the issue again, as a user does, and waits (at most 10 seconds) for the
   * server's version that this queues.
   */
  private static void showAgain(WindowDriver window, String key, FieldValue issue) throws Exception {
    ArtifactValue before = issue.hasFlag(Flags.REMOTE) ? issue.getVersion(Flags.REMOTE) : null;
    window.select("TST-1");
    window.select(key);
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
      && (!issue.hasFlag(Flags.REMOTE) || issue.getVersion(Flags.REMOTE) == before);)
      Thread.sleep(100);
  }

  @Test
  public void editsBeforeADownloadOfTheIssueAreUploaded() throws Exception {
    Main main = RunningProgram.started();
    JiraClient john = RunningProgram.client("john");
    String key = RunningProgram.createIssue(john, "TST", 10000, 1, "Edited before a download");
    ChangeTracker comment = RunningProgram.change(key);
    comment.setTimestamp((Date) john.getIssue(key, new Progress(), john.getState(), FeedFormat.RSS).getValue(IssueField.UPDATED));
    comment.getChangeSet().addAttachment(-1, "For developers", "Developers", null);
    john.processIssue(comment, new Progress(), john.getState(), null);
    IssueSource source = RunningProgram.awaitSync(RunningProgram.connect(main, "late", "john"));
    WindowDriver window = WindowDriver.open(main);
    WindowDriver.onEdt(() -> {
      window.window.connectionList.setSelectedValue(source, false);
      return null;
    });
    FieldValue issue = window.select(key).get(0).getFieldValue();
    logWork(window);
    showAgain(window, key, issue);
    window.menu("Issue", "Add Comment\u2026");
    WindowDriver.answer("Edited before a download", "Added before a download");
    logWork(window);
    showAgain(window, key, issue);

    window.menu("Connection", "Upload selected");
    assertEquals("2h", WindowDriver.await("2h", () -> john.getIssue(key, null, john.getState(), FeedFormat.RSS).getValue(IssueField.TIMESPENT)));
    String comments = String.valueOf(john.getIssue(key, null, john.getState(), FeedFormat.SOAP_WITH_COMMENTS).getValue(IssueField.LIST_COMMENTS));
    assertTrue(comments, comments.contains("Added before a download"));
    assertEquals("", window.window.problems.getText());
  }
}
