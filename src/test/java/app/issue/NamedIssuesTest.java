package app.issue;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Job 7, load named issues: keys typed as a list, keys taken from an issue URL, and an issue found
 * again under its new key after a move.
 */
public class NamedIssuesTest {
  /** The keys of the loaded issues, with "deleted" after those that the server doesn't have. */
  private static List load(Collection keys, JiraClient client) {
    ItemCollector loaded = new ItemCollector();
    new RssQuery(keys, null, true).apply(client, loaded, new Progress());
    List result = Collections15.arrayList();
    for (Object o : loaded.getItems()) {
      IssueBuilder issue = (IssueBuilder) o;
      result.add(issue.getValue(IssueField.KEY) + (Boolean.TRUE.equals(issue.getValue(IssueField.DELETED)) ? " deleted" : ""));
    }
    return result;
  }

  @Test
  public void typedKeyListIsLoadedFromTheServer() throws Exception {
    Bootstrap.start();
    SplitFilterFactory typed = (SplitFilterFactory) new IssueKeyParser2().parse("tst-1, Tst-3;DEMO-1");
    ContributorPanelHandler view = (ContributorPanelHandler) typed.createFilter(Collections.emptyList());
    assertEquals(Arrays.asList("TST-1", "TST-3", "DEMO-1"), Arrays.asList(view.names));
    JiraClient client = new JiraClient(RunningProgram.serverUrl(), "admin", "admin", null);
    assertEquals(Arrays.asList(view.names), load(Arrays.asList(view.names), client));
  }

  @Test
  public void onlyWholeKeyListsAreTakenAsKeys() {
    assertNull(new IssueKeyParser2().parse("TST-1,"));
    assertNull(new IssueKeyParser2().parse("TST-1 and TST-2"));
    assertNotNull(new IssueKeyParser().parse("12, 34;56"));
    assertNull(new IssueKeyParser().parse(" 12"));
  }

  @Test
  public void issueUrlGivesServerAndKey() {
    String url = "https://host:8443/tracker/browse/TST-12";
    assertEquals("TST-12", SyncUtil.keyFromUrl(url));
    assertEquals("https://host:8443/tracker", SyncUtil.serverUrlOf(url));
    assertEquals("http://host:8443/tracker/browse/TST-12", SyncUtil.issueUrlFor("host:8443/tracker/secure/Dashboard.jspa", "TST-12"));
    assertNull(SyncUtil.keyFromUrl("https://host/tracker/secure/Dashboard.jspa"));
    assertNull(SyncUtil.serverUrlOf("ftp://host/browse/TST-12"));
  }

  /**
   * A server on which TST-7 was moved to DEMO-3: the old key's page redirects to the new one, and
   * only DEMO-3 has a feed.
   */
  private static HttpServer movedIssueServer() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String body = "<html><head><title>Issue Does Not Exist</title></head><body><p>The issue does not exist.</p></body></html>";
        int status = 404;
        if (path.equals("/browse/TST-7") && !query.contains("view=rss")) {
          exchange.getResponseHeaders().add("Location", "http://localhost:" + exchange.getLocalAddress().getPort() + "/browse/DEMO-3?rc=1");
          status = 302;
        } else if (path.equals("/browse/DEMO-3")) {
          status = 200;
          if (query.contains("view=rss")) {
            exchange.getResponseHeaders().add("Content-Type", "text/xml");
            body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"0.92\"><channel><title>T</title>"
              + "<issue start=\"0\" end=\"1\" total=\"1\"/><item><title>[DEMO-3] Moved</title>"
              + "<project id=\"10001\" key=\"DEMO\">Demo Project</project><key id=\"10009\">DEMO-3</key><summary>Moved</summary>"
              + "<type id=\"3\">Task</type><status id=\"1\">Open</status><priority id=\"3\">Major</priority>"
              + "<created>Thu, 12 Nov 2026 12:00:00 +0000</created><updated>Thu, 12 Nov 2026 12:00:00 +0000</updated>"
              + "</item></channel></rss>";
          } else
            body = "<html><head><title>[DEMO-3] Moved</title></head><body></body></html>";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
      }
    });
    server.start();
    return server;
  }

  @Test
  public void movedIssueIsLoadedUnderItsNewKeyAndAMissingOneDeleted() throws Exception {
    Bootstrap.start();
    HttpServer server = movedIssueServer();
    try {
      JiraClient client = new JiraClient("http://localhost:" + server.getAddress().getPort());
      assertEquals(Arrays.asList("DEMO-3", "TST-8 deleted"), load(Arrays.asList("TST-7", "TST-8"), client));
    } finally {
      server.stop(0);
    }
  }
}
