package app.issue;

import static org.junit.Assert.*;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

/**
 * Job 8, query: the issues of the local store found by key and by the words of their fields; a
 * text search from the window, with the server's count and search page.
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
  public void textSearchListsTheMatchingStoredIssuesAndGivesTheServersCountAndSearchPage() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "text", "admin"));
    WindowDriver window = WindowDriver.open(main);
    String status = window.search("write");
    assertEquals(Arrays.asList("TST-3", "DEMO-1"), window.listed());
    String prefix = "write: 2 on the server, ";
    assertTrue(status, status.startsWith(prefix + RunningProgram.serverUrl() + "/secure/IssueNavigator.jspa?"));
    // the search page, as a browser logged in as admin shows it
    String page = new String(new URL(status.substring(prefix.length()) + "&os_username=admin&os_password=admin").openStream().readAllBytes(), "UTF-8");
    assertTrue(page, page.contains(">TST-3</a>") && page.contains(">DEMO-1</a>") && !page.contains(">TST-1</a>"));
    // a label: TST-1's Tags hold "files", TST-2's summary has the word
    window.search("files");
    assertEquals(new HashSet(Arrays.asList("TST-1", "TST-2")), new HashSet(window.listed()));
    assertTrue(window.search("nothing").startsWith("nothing: 0 on the server, "));
    assertEquals(Collections.emptyList(), window.listed());
  }
}
