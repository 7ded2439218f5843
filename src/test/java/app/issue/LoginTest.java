package app.issue;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;
import org.junit.Test;

/**
 * Job 4, log in: the client opens its web session with the user's password (REST login) and reads
 * what the session may see; with a wrong password both logins are refused and nothing is read.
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
    assertEquals(Collections.singletonList("TST-1"), load(RunningProgram.client("john")));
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
  }
}
