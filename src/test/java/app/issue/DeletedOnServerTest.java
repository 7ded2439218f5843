package app.issue;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

/**
 * Jobs 6 and 7, synchronize and load named issues: an issue deleted on the server leaves the local
 * store and the main window's list when it is loaded by name or its details are downloaded, and a
 * link removed on the server leaves the links tree with the issue's next details download.
 */
public class DeletedOnServerTest {
  private Factory store;

  /** A program synced with a stand-in server of its own, whose data the test may change. */
  private IssueSource synced(String serverUrl) throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    store = main.getWorkspace().getFactory();
    IssueSource source = RunningProgram.connect(main, "c1", "admin", serverUrl);
    RunningProgram.awaitSync(source);
    return source;
  }

  /** Runs a page of the server's web forms as its administrator. */
  private static void onServer(String serverUrl, String page) throws Exception {
    try (InputStream in = new URL(serverUrl + "/secure/" + page + "&os_username=admin&os_password=admin").openStream()) {
      in.readAllBytes();
    }
  }

  private String listed(IssueSource source) {
    return MainWindow.issuesOf(store, source).toString();
  }

  @Test
  public void issueDeletedOnTheServerIsGoneAfterItsNamedLoad() throws Exception {
    String url = RunningProgram.newServer(seed -> seed);
    IssueSource source = synced(url);
    assertTrue(listed(source).contains("TST-2"));
    onServer(url, "DeleteIssue.jspa?id=TST-2");
    assertNull(RunningProgram.open(source, "TST-2"));
    assertFalse(listed(source), listed(source).contains("TST-2"));
  }

  @Test
  public void detailsDownloadDropsRemovedLinksAndAVanishedIssue() throws Exception {
    String url = RunningProgram.newServer(seed -> seed);
    IssueSource source = synced(url);
    // TST-1 duplicates TST-2 (id 10001) and is the parent of TST-3
    onServer(url, "DeleteLink.jspa?id=TST-1&destId=10001&linkType=10000");
    onServer(url, "DeleteIssue.jspa?id=DEMO-1");
    MainWindow.open(new ListedIssue(source.findIssueByKey("TST-1"), source));
    MainWindow.open(new ListedIssue(source.findIssueByKey("DEMO-1"), source));
    String links = null;
    for (long end = System.currentTimeMillis() + 10000; (!"Sub-Tasks 1".equals(links) || listed(source).contains("DEMO-1"))
      && System.currentTimeMillis() < end; Thread.sleep(100))
      links = LinkGroupingModel.toSummary(MainWindow.linksOf(new ListedIssue(source.findIssueByKey("TST-1"), source)).getRoot());
    assertEquals("Sub-Tasks 1", links);
    assertEquals("[TST-2, TST-3, TST-1]", listed(source));
    assertNull(source.findIssueByKey("DEMO-1"));
  }
}
