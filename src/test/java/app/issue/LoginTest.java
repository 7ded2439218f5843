package app.issue;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;
import org.junit.Test;

import trackerstub.TrackerServer;

/**
 * Job 4, log in: the client opens its web session with the user's password (REST login) and reads
 * what the session may see; with a wrong password both logins are refused and nothing is read; a
 * session that timed out is opened again, and a refused password asks the user for new credentials.
 */
public class LoginTest {
  private static List load(JiraClient client) {
    ItemCollector loaded = new ItemCollector();
    new RssQuery(Collections.singleton("TST-1"), null, true).apply(client, loaded, new Progress());
    List keys = Collections15.arrayList();
    for (Object o : loaded.getItems())
      keys.add(((IssueBuilder) o).getValue(IssueField.KEY));
    return keys;
  }

  @Test
  public void passwordOpensTheSessionAndWrongOneIsRefused() throws Exception {
    RunningProgram.started();
    JiraClient wrong = new JiraClient(RunningProgram.serverUrl(), false, "john", "bad", new RemoteSettings(),
      JiraConnector.getUserAgent());
    wrong.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
    try {
      load(wrong);
      fail();
    } catch (AuthException e) {
      // the read goes on without a session and gets the login page instead of the feed
      assertTrue(e.toString(), e instanceof IssueParseException);
    }
    // the password logs in after the refused logins (REST, login form), and the server's count of them ends
    assertEquals(Collections.singletonList("TST-1"), load(RunningProgram.client("john")));
  }

  @Test
  public void requestAfterTheSessionTimedOutLogsInAgain() throws Exception {
    RunningProgram.started();
    JiraClient client = RunningProgram.client("john");
    assertEquals(Collections.singletonList("TST-1"), load(client));
    assertEquals("TST-2", client.getIssue("TST-2", new Progress(), client.getState(), FeedFormat.SOAP).getValue(IssueField.KEY));
    // the server forgets the web session and the SOAP token: each next request logs in again
    TrackerServer.dropSessions();
    assertEquals(Collections.singletonList("TST-1"), load(client));
    assertEquals("TST-2", client.getIssue("TST-2", new Progress(), client.getState(), FeedFormat.SOAP).getValue(IssueField.KEY));
  }

  @Test
  public void refusedPasswordAsksForCredentialsOnceAndGoesOnWithTheNewOnes() throws Exception {
    RunningProgram.started();
    JiraClient client = new JiraClient(RunningProgram.serverUrl(), false, "john", "bad", new RemoteSettings(),
      JiraConnector.getUserAgent());
    client.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
    final List asked = Collections15.arrayList();
    // the user's answer to the credentials prompt
    client.setListener(new TextMatcher() {
      public boolean matches(StringBuffer user, StringBuffer password, boolean[] anonymous, AuthException error) {
        asked.add(user + "/" + password + ": " + error.getMessage());
        password.setLength(0);
        password.append("john");
        // a second prompt is cancelled
        return asked.size() == 1;
      }
    });
    // each sync that a settings change starts checks the remote API first, with no prompt: the server
    // refuses the password once, the second check and the next login refuse it here, so the server
    // does not lock the account (after three failures) before the user's answer
    assertTrue(client.testConnection(client.getState()));
    assertTrue(client.testConnection(client.getState()));
    assertEquals("TST-2", client.getIssue("TST-2", new Progress(), client.getState(), FeedFormat.SOAP).getValue(IssueField.KEY));
    assertEquals(Collections.singletonList("TST-1"), load(client));
    assertEquals(1, asked.size());
    assertTrue(asked.toString(), asked.get(0).toString().matches("john/bad: .*Incorrect username/password.*"));
    // the refused password stays refused, the new one logs in again when the server drops its sessions
    TrackerServer.dropSessions();
    assertEquals(Collections.singletonList("TST-1"), load(client));
    assertEquals("TST-2", client.getIssue("TST-2", new Progress(), client.getState(), FeedFormat.SOAP).getValue(IssueField.KEY));
    assertEquals(1, asked.size());
  }
}
