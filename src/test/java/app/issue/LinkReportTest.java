package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Links: a link that the upload fails to make is reported in the window, and is removed there
 * as a link never uploaded is, with no server call. In a JVM of its own, apart from LinkUploadTest's
 * window: two windows of one program follow one connection view.
 */
public class LinkReportTest {
  /**
   * A link to an issue that the server does not have, made in the window, is reported by the upload;
   * the link made with it to an issue that the server has is made once, however often the upload is
   * run. The failed link, removed in the links tree, is not sent again; nor is a link made and
   * removed before any upload, and the issue's later edits are uploaded.
   */
  @Test
  public void linkToAnIssueTheServerLacksIsReportedAndRemoved() throws Exception {
    Main main = RunningProgram.started();
    IssueSource source = RunningProgram.awaitSync(RunningProgram.connect(main, "badlink", "john"));
    WindowDriver window = WindowDriver.open(main);
    WindowDriver.onEdt(() -> {
      window.window.connectionList.setSelectedValue(source, false);
      return null;
    });
    LinkUploadTest.link(window, "duplicates", "DEMO-1 TST-99");
    String reported = "TST-1: Failed to link issues: Issue Does Not Exist: TST-99";
    for (long end = System.currentTimeMillis() + 10000; !reported.equals(window.window.problems.getText()) && System.currentTimeMillis() < end; Thread.sleep(500))
      window.menu("Connection", "Upload selected");
    assertEquals(reported, window.window.problems.getText());
    window.menu("Connection", "Upload selected");
    List made = Arrays.asList("duplicates DEMO-1", "duplicates TST-2");
    assertEquals(made, LinkUploadTest.onServer(RunningProgram.client("john"), "TST-1", made));
    remove(window, "duplicates TST-99");
    assertEquals("", upload(window));
    assertEquals(made, LinkUploadTest.onServer(RunningProgram.client("john"), "TST-1", made));
    List shown = Arrays.asList("Sub-Tasks TST-3", "duplicates DEMO-1", "duplicates TST-2");
    assertEquals(shown, window.links(shown));

    LinkUploadTest.link(window, "is duplicated by", "TST-2");
    remove(window, "is duplicated by TST-2");
    window.menu("Issue", "Vote");
    assertEquals("", upload(window));
    IssueBuilder issue = new IssueBuilder();
    for (long end = System.currentTimeMillis() + 10000; !Boolean.TRUE.equals(issue.getValue(IssueField.VOTED)) && System.currentTimeMillis() < end; Thread.sleep(200))
      RunningProgram.client("john").peekAt("TST-1", 10000, issue, ConditionSources.EMPTY);
    assertEquals(Boolean.TRUE, issue.getValue(IssueField.VOTED));
    assertEquals(made, LinkUploadTest.onServer(RunningProgram.client("john"), "TST-1", made));
    assertEquals("", window.window.problems.getText());
  }

  /**
   * Removes the link ("group key") selected in the window's links tree, clicked again while the tree,
   * made anew when the store changes, drops the selection.
   */
  private static void remove(WindowDriver window, String link) throws Exception {
    for (long end = System.currentTimeMillis() + 20000; !window.links().contains(link) && System.currentTimeMillis() < end;)
      Thread.sleep(100);
    for (long end = System.currentTimeMillis() + 20000; window.links().contains(link) && System.currentTimeMillis() < end; Thread.sleep(1000)) {
      window.selectLink(link);
      window.menu("Actions", "Remove Link");
    }
    assertFalse(window.links().contains(link));
  }

  /**
   * Runs Upload selected and gives what the window reports once it reports nothing, or after 10
   * seconds.
   */
  private static Object upload(WindowDriver window) throws Exception {
    window.menu("Connection", "Upload selected");
    return WindowDriver.await("", () -> window.window.problems.getText());
  }
}
