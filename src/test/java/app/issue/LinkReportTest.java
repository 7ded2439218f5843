package app.issue;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 15, links: a link that the upload fails to make is reported in the window. In a JVM of its
 * own, apart from LinkUploadTest's window: two windows of one program follow one connection view.
 */
public class LinkReportTest {
  /**
   * A link to an issue that the server does not have, made in the window, is reported by the upload.
   */
  @Test
  public void linkToAnIssueTheServerLacksIsReported() throws Exception {
    Main main = RunningProgram.started();
    IssueSource source = RunningProgram.awaitSync(RunningProgram.connect(main, "badlink", "john"));
    WindowDriver window = WindowDriver.open(main);
    WindowDriver.onEdt(() -> {
      window.window.connectionList.setSelectedValue(source, false);
      return null;
    });
    LinkUploadTest.link(window, "duplicates", "TST-99");
    String reported = "TST-1: Failed to link issues: Issue Does Not Exist: TST-99";
    for (long end = System.currentTimeMillis() + 10000; !reported.equals(window.window.problems.getText()) && System.currentTimeMillis() < end; Thread.sleep(500))
      window.menu("Connection", "Upload selected");
    assertEquals(reported, window.window.problems.getText());
  }
}
