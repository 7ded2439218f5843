/*
 * Checks how the issue count of a query is read from an issue navigator page. The count helper
 * saves the given body inside a navigator page in a temporary file. It builds a client whose every
 * scoped lookup returns that file, so no network call is made, and passes a navigator URL to
 * CountIssuesTask.countIssues. Each test pins which markup yields a number and which yields -1.
 */
package app.issue;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Query: the server-side count of a query's issues, read from the issue navigator page.
 */
public class IssueCountTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Answers every request with the given page, saved in a file. */
  private int count(String body) throws Exception {
    final File page = folder.newFile();
    FileWriter out = new FileWriter(page);
    out.write("<html><head><title>Issue Navigator</title></head><body>" + body + "</body></html>");
    out.close();
    // The anonymous client answers every lookupScoped call with the saved page, and its load and
    // cleanup hooks do nothing.
    JiraClientBase client = new JiraClientBase(new ProjectContext("http://localhost:8090", null, null, "test"), null, false) {
      public HttpRequest lookupScoped(String url, boolean noExec, String responseTag) {
        return new HttpRequest(null, page);
      }

      protected void performLoad() {
      }

      protected void performCleanup() {
      }
    };
    return CountIssuesTask.countIssues(client, "http://localhost:8090/secure/IssueNavigator.jspa?tempMax=1");
  }

  @Test
  public void bulkEditLinkGivesTheCountWhenItsTextAgrees() throws Exception {
    // The bulk edit link's tempMax of 57 agrees with the 57 in its text, so 57 is the count.
    assertEquals(57, count("<a href=\"/secure/views/bulkedit/BulkEdit1!default.jspa?reset=true&amp;tempMax=57\">all 57 issue(s)</a>"));
  }

  @Test
  public void resultsCountIsTheThirdBoldNumber() throws Exception {
    // This link's text holds no number, so the count comes from the bold numbers 1, 20 and 42, of
    // which the third is taken.
    assertEquals(42, count("<a href=\"/secure/views/bulkedit/BulkEdit1!default.jspa?tempMax=1000\">all issue(s)</a>"
      + "<div class=\"results-count\">Displaying issues <strong>1</strong> to <strong>20</strong> of <strong>42</strong> matching issues.</div>"));
    assertEquals(7, count("<table><tr><td><b>1</b>-<b>7</b> of <b>7</b></td></tr></table>"));
  }

  @Test
  public void unreadableCountIsMinusOne() throws Exception {
    // Four bold numbers give -1, as does a link whose tempMax of 57 differs from the 5 in its
    // text.
    assertEquals(-1, count("<div class=\"results-count\"><b>1</b> <b>2</b> <b>3</b> <b>4</b></div><p>No count</p>"));
    assertEquals(-1, count("<a href=\"/secure/views/bulkedit/BulkEdit1!default.jspa?tempMax=57\">all 5 issues</a>"));
  }
}
