/*
 * Each pass starts from the program as it is after the previous one. It picks a user and writes a
 * comment in TST-2's Assign dialog, then waits until the issue's current version holds a pending
 * assignee change. It then uploads the selection and polls the server as admin until both values
 * arrive.
 */
package app.issue;

import static org.junit.Assert.*;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * Assign issues: the window's Assign action, run on an issue and uploaded, brings the
 * chosen assignee and the comment to the server, once and again.
 */
public class AssignUploadTest {
  @Test
  public void assigneeChosenInTheActionIsUploaded() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.awaitSync(RunningProgram.connect(main, "c1", "admin"));
    WindowDriver driver = WindowDriver.open(main);
    JiraClient admin = RunningProgram.client("admin");
    // The assignment runs twice, so the second pass replaces an assignee that the first pass
    // already uploaded.
    for (String user : new String[] {"mary", "john"}) {
      String comment = "Please take this one, " + user + ".";
      Issue issue = driver.select("TST-2").get(0);
      driver.menu("Actions", "Assign\u2026");
      JDialog dialog = WindowDriver.dialog("Assign TST-2");
      WindowDriver.onEdt(() -> {
        // The first combo box found is the assignee list; an item is selected only if its text
        // equals the user's name.
        JComboBox users = WindowDriver.find(dialog, JComboBox.class, box -> true);
        for (int i = 0; i < users.getItemCount(); i++)
          if (user.equals(String.valueOf(users.getItemAt(i))))
            users.setSelectedIndex(i);
        WindowDriver.find(dialog, JTextComponent.class, text -> true).setText(comment);
        return null;
      });
      WindowDriver.press(dialog, "OK");
      // The assignee field's ref is the key under which the pending change shows in the change
      // map.
      Artifact assignee = source.getIssueContext().fieldBindings.assigneeField.getRef();
      // Polls every 100 ms and fails once 10 seconds pass with no assignee change pending.
      for (long end = System.currentTimeMillis() + 10000; !FieldUtils.getChanges(issue.getHistory().getCurrent()).containsKey(assignee); Thread.sleep(100))
        assertTrue("the assignee is not pending", System.currentTimeMillis() < end);
      // the window lists the change
      Thread.sleep(2000);
      driver.select("TST-2");
      driver.menu("Connection", "Upload selected");
      IssueBuilder server = null;
      // Polls every 200 ms for up to 15 seconds until the server shows both the assignee and the
      // comment; on timeout the asserts below report the last values fetched.
      for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !(server != null && user.equals(server.getValue(IssueField.ASSIGNEE_USER))
        && String.valueOf(server.getValue(IssueField.LIST_COMMENTS)).contains(comment)); Thread.sleep(200))
        server = admin.getIssue("TST-2", new Progress(), admin.getState(), FeedFormat.RSS);
      assertEquals(user, server.getValue(IssueField.ASSIGNEE_USER));
      assertTrue(String.valueOf(server.getValue(IssueField.LIST_COMMENTS)), String.valueOf(server.getValue(IssueField.LIST_COMMENTS)).contains(comment));
    }
  }
}
