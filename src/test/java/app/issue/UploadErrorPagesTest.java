/*
 * Tests HtmlErrorParser on pages that JDOM's SAXBuilder builds from XHTML strings. throwIfErrors
 * gathers the texts of error-marked elements into one UploadException, and isAccessDenied needs
 * both the title and the permission sentence. checkDownloadedAttachment reads a saved file and
 * gives that page's title only when the content type is HTML or unknown.
 */
package app.issue;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 10 and 14: the error messages of a page that the server returns after an upload, and the
 * error page saved in place of a downloaded attachment.
 */
public class UploadErrorPagesTest {
  /**
   * A well-formed denial page; each test changes one part of it to show which parts count.
   */
  private static final String DENIED = "<html><head><title>Access Denied</title></head><body><div><p>"
    + "It seems that you have tried to perform an operation which you are not permitted to perform.</p></div></body></html>";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * SAXBuilder parses XML, so every page given here must be well-formed XHTML.
   */
  private static Element page(String html) throws Exception {
    return new SAXBuilder().build(new StringReader(html)).getRootElement();
  }

  @Test
  public void formErrorsAreCollectedInOrderAndNormalized() throws Exception {
    // The expected message is not in document order: the errMsg span comes first, then the
    // errorArea items, then the aui error div. The empty item is dropped and the "errors" div is
    // ignored. "Summary\t is\n\n   required " becomes "Summary is" and "required" on two lines:
    // runs of blanks become one blank, blank lines become one line break, and the ends are
    // trimmed.
    Element root = page("<html><body>"
      + "<div class=\"aui error\">Summary\t is\n\n   required </div>"
      + "<div class=\"errorArea\"><ul><li>Bad date</li><li></li></ul></div>"
      + "<span class=\"errMsg\">Field too long</span>"
      + "<div class=\"errors\">not an error</div></body></html>");
    // The messages are joined with the platform's line separator, so the expected text is built
    // with it as well.
    String nl = System.getProperty("line.separator");
    try {
      HtmlErrorParser.throwIfErrors(root, "john");
      fail();
    } catch (UploadException e) {
      assertEquals("Field too long" + nl + "Bad date" + nl + "Summary is" + nl + "required", e.getMessage());
    }
    // A page whose only candidate has class "errors" throws nothing.
    HtmlErrorParser.throwIfErrors(page("<html><body><div class=\"errors\">x</div></body></html>"), "john");
  }

  @Test
  public void accessDeniedNeedsTitleAndMessage() throws Exception {
    assertTrue(HtmlErrorParser.isAccessDenied(page(DENIED)));
    // Changing the title alone, or the permission sentence alone, is enough to make the page not
    // count as a denial.
    assertFalse(HtmlErrorParser.isAccessDenied(page(DENIED.replace("Access Denied", "Dashboard"))));
    assertFalse(HtmlErrorParser.isAccessDenied(page(DENIED.replace("not permitted", "allowed"))));
  }

  @Test
  public void downloadedErrorPageIsReportedOnlyForHtml() throws Exception {
    File file = folder.newFile("report.html");
    FileWriter out = new FileWriter(file);
    out.write(DENIED);
    out.close();
    // The file holds the denial page in all three calls; only the content type decides.
    // "text/html" and null give the title, and "application/pdf" gives null.
    assertEquals("Access Denied", HtmlErrorParser.checkDownloadedAttachment("john", file, "text/html"));
    assertEquals("Access Denied", HtmlErrorParser.checkDownloadedAttachment("john", file, null));
    assertNull(HtmlErrorParser.checkDownloadedAttachment("john", file, "application/pdf"));
  }
}
