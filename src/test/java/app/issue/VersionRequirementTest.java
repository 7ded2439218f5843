/*
 * Tests JiraVersion2, a major.minor version that parses strictly, compares major first and then
 * minor as numbers, and is saved to and restored from a FileStorage. Also tests
 * JiraClientBase.detectServerInfo, which reads the edition, version and build from the page
 * footer's poweredbymessage span.
 */
package app.issue;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Test a connection: the major.minor server version that is checked against the minimum
 * and kept with the connection, and the version and build read from a page footer.
 */
public class VersionRequirementTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void onlyMajorDotMinorIsAccepted() {
    // parse gives a value equal to one built from the two numbers directly.
    assertEquals(JiraVersion2.parse("4.2"), new JiraVersion2(new int[] {4, 2}));
    // Rejected in turn: a lone major, three parts, a part that is not a number, a negative major,
    // and an empty minor.
    String[] bad = {"4", "4.2.1", "x.1", "-1.2", "4."};
    for (int i = 0; i < bad.length; i++) {
      try {
        JiraVersion2.parse(bad[i]);
        fail(bad[i]);
      } catch (IllegalArgumentException e) {
        // expected
      }
    }
  }

  @Test
  public void minorCountsOnlyOnEqualMajor() {
    JiraVersion2 min = JiraVersion2.parse("3.4");
    // Minors compare as numbers: 10 > 4, so 3.10 is at least 3.4, though "3.10" sorts before "3.4"
    // as text.
    assertTrue(JiraVersion2.parse("3.10").isAtLeast(min));
    // A higher major wins whatever the minors are.
    assertTrue(JiraVersion2.parse("4.0").isAtLeast(JiraVersion2.parse("3.11")));
    assertTrue(JiraVersion2.parse("3.3").isBefore(min));
    assertTrue(min.isAtLeast(min));
  }

  @Test
  public void savedVersionIsRestoredAndMissingOneIsNull() throws Exception {
    Storage storage = new FileStorage(folder.newFolder());
    // An empty folder has no saved version, so restore gives null instead of failing.
    assertNull(JiraVersion2.restore(storage));
    JiraVersion2.parse("3.13").save(storage);
    assertEquals(JiraVersion2.parse("3.13"), JiraVersion2.restore(storage));
  }

  private static ProjectGroup footerInfo(String body) throws Exception {
    // Loading and cleanup are left empty so that only the footer parsing runs; the base URL given
    // here is the one the test expects back under baseUrl.
    JiraClientBase client = new JiraClientBase(new ProjectContext("http://localhost:8090", null, null, "test"), null, false) {
      protected void performLoad() {
      }

      protected void performCleanup() {
      }
    };
    return client.detectServerInfo(new SAXBuilder().build(new StringReader("<html><body>" + body + "</body></html>")));
  }

  @Test
  public void footerGivesEditionVersionAndBuild() throws Exception {
    // "Enterprise Edition, Version: 3.13.2-#335" splits into edition "Enterprise", version
    // "3.13.2" before "-#", and build "335" after it.
    ProjectGroup info = footerInfo("<div><span class=\"poweredbymessage\">Powered by Tracker (Enterprise Edition, Version: 3.13.2-#335)</span></div>");
    FieldValues entry = (FieldValues) info.getEntries().get(0);
    assertEquals("Enterprise", entry.get(ServerInfoKeys.edition));
    assertEquals("3.13.2", entry.get(ServerInfoKeys.serverVersion));
    assertEquals("335", entry.get(ServerInfoKeys.buildNumber));
    assertEquals("http://localhost:8090", entry.get(ServerInfoKeys.baseUrl));
    // A footer without the parenthesized edition and version gives no info at all.
    assertNull(footerInfo("<span class=\"poweredbymessage\">Powered by Tracker</span>"));
  }
}
