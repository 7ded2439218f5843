/*
 * Checks how query parts become navigator query text. JiraClient.exportIssues turns a whole list
 * of parts into a full issue navigator address. QueryStringWriter.visit appends one part at a time
 * to a builder that the caller shares between calls.
 */
package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * Query: the issue navigator URL that opens a query in the browser.
 */
public class QueryBrowserUrlTest {
  /**
   * Milliseconds in one day (24 × 60 × 60 × 1000).
   */
  private static final long DAY = 86400000L;

  @Test
  public void queryOpensInTheServersIssueNavigator() throws Exception {
    Bootstrap.start();
    // The client gets an issue page address, yet the expected result keeps the /jira path and
    // points at secure/IssueNavigator.jspa, so the navigator address comes from that base.
    JiraClient client = new JiraClient("http://localhost:8090/jira/browse/TST-1");
    String url = client.exportIssues(Arrays.asList(
      new ItemCollectionResult(IssueField.PROJECT_ID, Arrays.asList(10000, 10001)),
      new FilterRef(IssueField.ASSIGNEE_USER, "john", SearchTarget.USER),
      new FieldKeyHolder(IssueField.RESOLUTION)));
    // Only a prefix is compared, because the value after show= is left open. Each project id gives
    // its own pid in list order, a user assignee gives specificuser plus the name, and an unset
    // resolution gives -1.
    assertTrue(url, url.startsWith("http://localhost:8090/jira/secure/IssueNavigator.jspa?pid=10000&pid=10001"
      + "&assigneeSelect=specificuser&assignee=john&resolution=-1&reset=true&show="));
  }

  @Test
  public void dateWindowIsWidenedByADayOnTheOpenSide() {
    StringBuilder query = new StringBuilder();
    long now = System.currentTimeMillis();
    // The two dates lie two and a half days before and after now, yet come out as -1d and 1d. The
    // first part written opens the string with "?" and the second joins it with "&".
    new QueryStringWriter().visit(new ReloadContext(IssueField.CREATED, SearchDirection.SEARCH_BEFORE, new Date(now - 5 * DAY / 2)), query);
    new QueryStringWriter().visit(new ReloadContext(IssueField.DUE, SearchDirection.SEARCH_AFTER, new Date(now + 5 * DAY / 2)), query);
    assertEquals("?created:next=-1d&duedate:previous=1d", query.toString());
  }

  @Test
  public void unassignedAndMissingReporterHaveTheirOwnWords() {
    StringBuilder query = new StringBuilder();
    // An empty name with SearchTarget.EMPTY has a word of its own for each field, unassigned and
    // issue_no_reporter, and is still followed by an empty value parameter.
    new QueryStringWriter().visit(new FilterRef(IssueField.ASSIGNEE_USER, "", SearchTarget.EMPTY), query);
    new QueryStringWriter().visit(new FilterRef(IssueField.REPORTER_USER, "", SearchTarget.EMPTY), query);
    assertEquals("?assigneeSelect=unassigned&assignee=&reporterSelect=issue_no_reporter&reporter=", query.toString());
  }
}
