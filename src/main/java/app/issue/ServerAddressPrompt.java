/*
 * Backs the server address dialog: it gives the prompt text, turns typed addresses into URLs, and
 * tests a connection, returning an error message or null.
 */
package app.issue;

import java.net.MalformedURLException;
import java.net.URL;

import org.almworks.util.Log;

class ServerAddressPrompt implements ServerAddressModel {
  final JiraConnector server;

  ServerAddressPrompt(JiraConnector server) {
    this.server = server;
  }

  public String getPrompt(int address) {
    final String addressWord = Words.plural("server", address);
    return "Please enter the addresses of your JIRA " + addressWord + ":";
  }

  /**
   * Normalizes the text before parsing it. A malformed result is logged at debug level and gives
   * null instead of an exception.
   */
  public URL toUrl(String addressString) {
    try {
      final String s = SyncUtil.normalizeServerUrl(addressString);
      return new URL(s);
    } catch (MalformedURLException e) {
      Log.debug(e);
      return null;
    }
  }

  /**
   * Returns null when fetching server info succeeds. Only malformed-URL and authentication
   * failures are caught and turned into messages, so any other runtime exception reaches the
   * caller.
   */
  public String testConnection(String url, ContentSource listener) {
    String authError = null;
    try {
      JiraClient client = new JiraClient(url);
      client.setCredentials(
        (FormatSettings) ServiceLocator.get(FormatSettings.class),
        (ReaderOptions) ServiceLocator.get(ReaderOptions.class)
      );
      // test connection
      client.fetchProjectIssues(new ServerDataAdapter(),
        ServerDataType.SERVER_INFO);
    } catch (MalformedURLException e) {
      authError = e.getMessage();
    } catch (AuthException e) {
      authError = e.getUserMessage();
    }
    return authError;
  }
}
