package app.issue;

import static org.junit.Assert.*;

import java.io.IOException;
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
  public void onlyWholeKeyListsAreTakenAsKeys() {
    assertNull(new IssueKeyParser2().parse("TST-1,"));
    assertNull(new IssueKeyParser2().parse("TST-1 and TST-2"));
    assertNotNull(new IssueKeyParser().parse("12, 34;56"));
    assertNull(new IssueKeyParser().parse(" 12"));
  }

  @Test
  public void typedKeyListIsLoadedIntoTheStore() throws Exception {
    // a connection that synchronizes the DEMO project alone
    Main main = Main.start(RunningProgram.newFolder());
    LinkSource settings = RunningProgram.connectionSettings("admin");
    settings.setString("projects", "10001");
    main.getWorkspace().updateConfiguration("keys", settings);
    IssueSource source = (IssueSource) main.getWorkspace().findConnection("keys");
    SplitFilterFactory typed = (SplitFilterFactory) new IssueKeyParser2().parse("tst-1, Tst-3;DEMO-1");
    ContentPanel panel = new ContentPanel();
    ((ContributorPanelHandler) typed.createFilter(Arrays.asList(source))).fillBody(panel);
    assertEquals(1, panel.getContents().size());
    RunningProgram.load((Loader) panel.getContents().get(0));
    assertNotNull(source.findIssueByKey("TST-1"));
    assertNotNull(source.findIssueByKey("TST-3"));
    assertNotNull(source.findIssueByKey("DEMO-1"));
  }

  @Test
  public void issueUrlOfTheConnectionsServerLoadsTheIssue() throws Exception {
    IssueSource source = RunningProgram.connect(Main.start(RunningProgram.newFolder()), "url", "admin");
    String url = RunningProgram.serverUrl() + "/browse/TST-2";
    assertTrue(source.isCurrentServer(url));
    assertFalse(source.isCurrentServer("http://elsewhere:8090/browse/TST-2"));
    assertNull(source.loaderFor(RunningProgram.serverUrl() + "/secure/Dashboard.jspa"));
    ArtifactValue issue = RunningProgram.open(source, "TST-2");
    assertNotNull(issue);
    assertEquals(url, source.getIssueUrl(issue));
  }

  @Test
  public void issueUrlOfAnotherServerProposesAConnectionToIt() throws Exception {
    JiraConnector connector = Main.start(RunningProgram.newFolder()).getConnector();
    String url = "https://host:8443/tracker/browse/TST-12";
    LinkSource config = connector.createConfigForUrl(url);
    assertEquals("https://host:8443/tracker", config.getString("baseURL", null));
    assertEquals("host:8443/tracker (auto)", config.getString("providerName", null));
    assertFalse(config.getFlag("authenticate", true));
    assertEquals("TST-12", SyncUtil.keyFromUrl(url));
    assertNull(connector.createConfigForUrl("ftp://host/browse/TST-12"));
    assertFalse(connector.isValidUrl("https://host/tracker/secure/Dashboard.jspa"));
  }

  /**
   * A server on which TST-7 was moved to DEMO-3: the old key's page redirects to the new one, and
   * only DEMO-3 has a feed.
   */
  private static HttpServer movedIssueServer() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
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
