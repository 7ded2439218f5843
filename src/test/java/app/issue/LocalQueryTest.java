package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * Job 8, query: the issues of the local store found by key and by the words of their fields.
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
}
