/*
 * Parses small HTML pages with JDOM's SAXBuilder and checks how HtmlErrorParser tells login pages
 * and missing-issue pages from others.
 */
package app.issue;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * Jobs 4 and 7: the pages that tell the client to log in again, or that an issue is missing.
 */
public class ErrorPagesTest {
  /**
   * SAXBuilder parses XML, so each page here must be well-formed.
   */
  private static Document page(String html) throws Exception {
    return new SAXBuilder().build(new StringReader(html));
  }

  @Test
  public void loginPagesAreRecognised() throws Exception {
    // Each of three signs marks a login page on its own: a Login Required title, a session
    // time-out message in an error area, or a link to login.jsp.
    assertTrue(HtmlErrorParser.isLoginRequired(page("<html><head><title>Login Required</title></head><body/></html>").getRootElement()));
    assertTrue(HtmlErrorParser.isLoginRequired(page(
      "<html><body><div class=\"errorArea\"><ul><li>Your session timed out while you were away.</li></ul></div></body></html>").getRootElement()));
    assertTrue(HtmlErrorParser.isLoginRequired(page("<html><body><p><a href=\"/login.jsp?os_destination=x\">Log In</a></p></body></html>").getRootElement()));
    // Link text reading Log in is not enough: here the link goes to an issue page, not login.jsp.
    assertFalse(HtmlErrorParser.isLoginRequired(page("<html><head><title>[#A-1] Crash</title></head><body><a href=\"/browse/A-1\">Log in</a></body></html>").getRootElement()));
  }

  @Test
  public void missingIssuePageThrowsNotFound() throws Exception {
    Document missing = page("<html><head><title>Issue Does Not Exist</title></head><body><p>gone</p></body></html>");
    try {
      // The Issue Does Not Exist title makes this throw IssueNotFoundException; reaching fail()
      // means it did not.
      HtmlErrorParser.throwIfNotFound(missing, "A-9", "john");
      fail();
    } catch (IssueNotFoundException e) {
      // expected
    }
    // A Does Not Exist title with no body is not taken for a not-exist page.
    Document noBody = page("<html><head><title>Does Not Exist</title></head></html>");
    assertFalse(HtmlErrorParser.isNotExistPage(noBody));
  }
}
