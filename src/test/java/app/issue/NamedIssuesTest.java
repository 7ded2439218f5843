/*
 * Checks how issues are found by key, both through a client's RSS key query and through a started
 * program's window search, which takes key lists and issue URLs. Moves are made on the server by
 * processing a change that sets a new project, and the tests then check that the old key leads to
 * the issue's new key. Key parsing and the handling of issue URLs, for the connection's own server
 * and for another server, are checked on their own.
 */
package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.almworks.util.Collections15;
import org.junit.Test;

/**
 * Load named issues: keys typed as a list, keys taken from an issue URL, and an issue found
 * again under its new key after a move.
 */
public class NamedIssuesTest {
  /** The keys of the loaded issues, with "deleted" after those that the server doesn't have. */
  private static List load(Collection keys, JiraClient client) {
    ItemCollector loaded = new ItemCollector();
    // The collector gathers the loaded issues, and the result keeps the order in which getItems
    // gives them.
    new RssQuery(keys, null, true).apply(client, loaded, new Progress());
    List result = Collections15.arrayList();
    for (Object o : loaded.getItems()) {
      IssueBuilder issue = (IssueBuilder) o;
      // Boolean.TRUE.equals treats a missing DELETED value as not deleted, so only issues the
      // server reports gone get the suffix, as in "TST-99 deleted".
      result.add(issue.getValue(IssueField.KEY) + (Boolean.TRUE.equals(issue.getValue(IssueField.DELETED)) ? " deleted" : ""));
    }
    return result;
  }

  /** Moves the issue of the key to the DEMO project on the server; gives its new key. */
  private static String moveToDemo(JiraClient client, String key) {
    ChangeTracker move = RunningProgram.change(key);
    // The change carries the issue's UPDATED time, fetched through SOAP just before the move.
    move.setTimestamp((Date) client.getIssue(key, null, client.getState(), FeedFormat.SOAP).getValue(IssueField.UPDATED));
    move.getChangeSet().putRawValue(IssueField.TYPE_ID, 3);
    // Both the project id and the project key are set on the change.
    move.getChangeSet().setValue(IssueField.PROJECT_ID, 10001);
    move.getChangeSet().setValue(IssueField.PROJECT, "DEMO");
    client.processIssue(move, new Progress(), client.getState(), null);
    // After processIssue the change's token holds the issue's key in its new project.
    String moved = move.getToken();
    assertTrue(moved, moved.startsWith("DEMO-"));
    return moved;
  }

  @Test
  public void onlyWholeKeyListsAreTakenAsKeys() {
    // IssueKeyParser2 rejects a trailing comma or words between keys; IssueKeyParser accepts
    // numbers split by commas, spaces and semicolons, but not a leading space.
    assertNull(new IssueKeyParser2().parse("TST-1,"));
    assertNull(new IssueKeyParser2().parse("TST-1 and TST-2"));
    assertNotNull(new IssueKeyParser().parse("12, 34;56"));
    assertNull(new IssueKeyParser().parse(" 12"));
  }

  @Test
  public void keysAndIssueUrlTypedInTheSearchFieldAreLoadedAndListed() throws Exception {
    // a connection that synchronizes the DEMO project alone, of a server that no other test changes
    Main main = Main.start(RunningProgram.newFolder());
    // The connection is built from settings on a fresh server with a project filter of 10001, then
    // added to the workspace as "keys".
    LinkSource settings = RunningProgram.connectionSettings("admin");
    String server = RunningProgram.newServer(seed -> seed);
    settings.setString("baseURL", server);
    settings.setString("projects", "10001");
    main.getWorkspace().updateConfiguration("keys", settings);
    IssueSource source = RunningProgram.awaitSync((IssueSource) main.getWorkspace().findConnection("keys"));
    WindowDriver window = WindowDriver.open(main);
    // Only DEMO-1 is listed after the sync; TST-2 below is listed only because it is searched for
    // by key.
    assertEquals(Arrays.asList("DEMO-1"), window.listed());
    assertEquals("TST-2: 1 of 1 found", window.search("TST-2"));
    assertEquals(Arrays.asList("TST-2"), window.listed());
    String url = server + "/browse/TST-1";
    assertEquals(url + ": 1 of 1 found", window.search(url));
    assertEquals(Arrays.asList("TST-1"), window.listed());
    assertEquals(url, source.getIssueUrl(source.findIssueByKey("TST-1")));
    // Keys match regardless of case, so "tst-1" lists TST-1; the status reads "query: found of
    // asked".
    assertEquals("tst-1 TST-3: 2 of 2 found", window.search("tst-1 TST-3"));
    assertEquals(Arrays.asList("TST-1", "TST-3"), window.listed());
    assertEquals("TST-99: 0 of 1 found", window.search("TST-99"));
    assertEquals(Collections.emptyList(), window.listed());
  }

  @Test
  public void issueLoadedByItsKeyBeforeAMoveIsListedUnderItsNewKey() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    JiraClient john = RunningProgram.client("john");
    String key = RunningProgram.createIssue(john, "TST", 10000, 3, "Moved after the sync");
    // The sync runs before the move, so the program stores the issue under its old key.
    RunningProgram.awaitSync(RunningProgram.connect(main, "old keys", "john"));
    String moved = moveToDemo(john, key);
    WindowDriver window = WindowDriver.open(main);
    assertEquals(key + ": 1 of 1 found", window.search(key));
    // Searching by the old key lists the issue under its moved key.
    assertEquals(Arrays.asList(moved), window.listed());
    assertEquals("TST-1, " + key + ": 2 of 2 found", window.search("TST-1, " + key));
    // Compared as sets because the order of the two listed issues is not asserted.
    assertEquals(Collections15.hashSet(Arrays.asList("TST-1", moved)), Collections15.hashSet(window.listed()));
  }

  @Test
  public void issueUrlIsTakenOnlyFromAnIssuePageOfTheConnectionsServer() throws Exception {
    IssueSource source = RunningProgram.connect(Main.start(RunningProgram.newFolder()), "url", "admin");
    assertTrue(source.isCurrentServer(RunningProgram.serverUrl() + "/browse/TST-2"));
    assertFalse(source.isCurrentServer("http://elsewhere:8090/browse/TST-2"));
    assertNull(source.loaderFor(RunningProgram.serverUrl() + "/secure/Dashboard.jspa"));
  }

  @Test
  public void issueUrlOfAnotherServerProposesAConnectionToIt() throws Exception {
    JiraConnector connector = Main.start(RunningProgram.newFolder()).getConnector();
    String url = "https://host:8443/tracker/browse/TST-12";
    LinkSource config = connector.createConfigForUrl(url);
    // The base URL is everything before /browse, and the provider name is the host, port and path
    // with " (auto)" added.
    assertEquals("https://host:8443/tracker", config.getString("baseURL", null));
    assertEquals("host:8443/tracker (auto)", config.getString("providerName", null));
    assertFalse(config.getFlag("authenticate", true));
    assertEquals("TST-12", SyncUtil.keyFromUrl(url));
    // An ftp URL gives no config, and a Dashboard URL is not a valid issue URL.
    assertNull(connector.createConfigForUrl("ftp://host/browse/TST-12"));
    assertFalse(connector.isValidUrl("https://host/tracker/secure/Dashboard.jspa"));
  }

  @Test
  public void movedIssueIsFoundUnderItsNewKeyAndAMissingOneDeleted() throws Exception {
    RunningProgram.started();
    JiraClient john = RunningProgram.client("john");
    String key = RunningProgram.createIssue(john, "TST", 10000, 3, "To be moved");
    IssueSource source = RunningProgram.connect(Main.start(RunningProgram.newFolder()), "moved", "john");
    ArtifactValue stored = RunningProgram.open(source, key);
    String moved = moveToDemo(john, key);
    // the old key's page leads to the new key, and the stored issue is now known under it
    assertNull(RunningProgram.open(source, key));
    assertEquals(stored.getFieldValue(), source.findIssueByKey(moved).getFieldValue());
    // The old key loads as the new key, and the missing TST-99 is marked deleted.
    assertEquals(Arrays.asList(moved, "TST-99 deleted"), load(Arrays.asList(key, "TST-99"), john));
  }
}
