package app.issue;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

/**
 * Jobs 8 and 9, query: the issues of the local store found by key and by the words of their
 * fields; a text search from the window, run on the server, with the server's count and search
 * page, and the list's tooltip.
 */
public class LocalQueryTest {
  private static boolean matches(IssueSource source, ArtifactValue issue, String... words) {
    char[][] patterns = new char[words.length][];
    for (int i = 0; i < words.length; i++)
      patterns[i] = words[i].toCharArray();
    return source.matchesSearch(issue, patterns, null);
  }

  @Test
  public void storedIssuesAreFoundByKeyAndByTheWordsOfTheirFields() throws Exception {
    IssueSource source = RunningProgram.connect(Main.start(RunningProgram.newFolder()), "query", "admin");
    ArtifactValue crash = RunningProgram.open(source, "TST-1");
    ArtifactValue background = RunningProgram.open(source, "TST-2");
    assertTrue(matches(source, crash, "save path"));
    assertTrue(matches(source, background, "BACKground"));
    assertTrue(matches(source, background, "window"));
    assertTrue(matches(source, crash, "jdk"));
    assertTrue(matches(source, crash, "seen", "twice"));
    assertTrue(matches(source, background));
    assertFalse(matches(source, background, "crash"));
    // all words in one field
    assertFalse(matches(source, crash, "crash", "jdk"));

    Factory store = (Factory) source.getConnection().getComponent(Factory.ROLE);
    assertEquals(2, store.getQuery().filter(source.keyExpression(Arrays.asList("TST-1", "TST-2", "TST-9"))).toList().size());
  }

  @Test
  public void textSearchListsTheMatchingStoredIssuesRunsTheQueryAndGivesTheServersCountAndSearchPage() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    JiraClient admin = RunningProgram.client("admin");
    String changed = RunningProgram.createIssue(admin, "TST", 10000, 1, "Queried and changed");
    String deleted = RunningProgram.createIssue(admin, "TST", 10000, 1, "Queried and deleted");
    IssueSource source = RunningProgram.awaitSync(RunningProgram.connect(main, "text", "admin"));
    WindowDriver window = WindowDriver.open(main);
    String status = window.search("write");
    assertEquals(Arrays.asList("TST-3", "DEMO-1"), window.listed());
    // the address is the server's search page for the words, which lists the counted issues
    String prefix = "write: 2 on the server, ";
    String warning = " This query contains text-based filters. When opened in browser, it may show more issues than when run in "
      + AppInfo.getProductName() + ".";
    assertTrue(status, status.startsWith(prefix + RunningProgram.serverUrl() + "/secure/IssueNavigator.jspa?") && status.endsWith(warning));
    // the search page, as a browser logged in as admin shows it
    String page = new String(new URL(status.substring(prefix.length(), status.length() - warning.length())
      + "&os_username=admin&os_password=admin").openStream().readAllBytes(), "UTF-8");
    assertTrue(status, status.contains("query=writ"));
    assertTrue(page, page.contains(">TST-3</a>") && page.contains(">DEMO-1</a>") && !page.contains(">TST-1</a>"));
    // a label: TST-1's Tags hold "files", TST-2's summary has the word
    window.search("files");
    assertEquals(new HashSet(Arrays.asList("TST-1", "TST-2")), new HashSet(window.listed()));
    assertTrue(window.search("nothing").startsWith("nothing: 0 on the server, "));
    assertEquals(Collections.emptyList(), window.listed());

    // running the query brings the server's current version of its issues, and finds a listed one gone
    ChangeTracker change = RunningProgram.change(changed);
    change.setTimestamp((Date) admin.getIssue(changed, new Progress(), admin.getState(), FeedFormat.RSS).getValue(IssueField.UPDATED));
    change.getChangeSet().setValue(IssueField.PRIORITY_ID, Integer.valueOf(1));
    admin.processIssue(change, new Progress(), admin.getState(), null);
    new URL(RunningProgram.serverUrl() + "/secure/DeleteIssue.jspa?id=" + deleted + "&os_username=admin&os_password=admin").openStream().close();
    assertTrue(window.search("queried").startsWith("queried: 1 on the server, "));
    assertEquals(Arrays.asList(changed), WindowDriver.await(Arrays.asList(changed), window::listed));
    String details = source.getDetailsHtml(new ListedIssue(source.findIssueByKey(changed), source));
    assertTrue(details, details.contains("Priority:</td><td class=\"value\" valign=\"top\">Blocker</td>"));
    // the list's tooltip of the issue under the pointer
    String tooltip = WindowDriver.onEdt(() -> window.window.issueList.getToolTipText(new MouseEvent(window.window.issueList,
      MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false)));
    assertTrue(tooltip, tooltip.startsWith("<html><body><b>" + changed + "</b> Queried and changed"));
  }
}
