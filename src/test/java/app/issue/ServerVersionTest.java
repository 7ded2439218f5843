/*
 * Checks JiraVersion, built by fromProperties from server info values. isAtLeast and matchesPrefix
 * compare dot-separated parts as numbers, and toString joins the version and the edition.
 */
package app.issue;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Test a connection: the server's version decides which requests the client may use.
 */
public class ServerVersionTest {
  private static JiraVersion version(String v) {
    FieldValues info = new FieldValues();
    info.put(ServerInfoKeys.serverVersion, v);
    info.put(ServerInfoKeys.edition, "Enterprise");
    return JiraVersion.fromProperties(info);
  }

  @Test
  public void versionsCompareByNumberParts() {
    assertTrue(version("4.0").isAtLeast("3.7", false));
    // The part 13 beats 7 as a number, though it would not as text.
    assertTrue(version("3.13.5").isAtLeast("3.7", false));
    assertFalse(version("3.6.5").isAtLeast("3.7", true));
    // A version with no numbers still counts as at least 3.7.
    assertTrue(version("beta").isAtLeast("3.7", true));
    assertEquals("4.0 Enterprise", version("4.0").toString());
  }

  @Test
  public void prefixMatchesWholeParts() {
    assertTrue(version("3.7.1").matchesPrefix("3.7", false));
    // The part 70 is not the part 7, so a plain text prefix is not enough.
    assertFalse(version("3.70").matchesPrefix("3.7", true));
  }

  @Test
  public void noVersionInfoGivesNone() {
    // With no version info there is no JiraVersion at all.
    assertNull(JiraVersion.fromProperties(new FieldValues()));
  }
}
