/*
 * Builds a JiraClient from an IssueEditorView's URL and credentials, then applies the context, an
 * option flag and a listener; create() returns the same client for the generic factory interface.
 */
package app.issue;

import java.net.MalformedURLException;

final class RemoteClientFactory implements ClientFactory {
  final IssueEditorView connectionSettings;
  final ComponentContainer context;
  final RemoteSettings transport;
  final ColumnFilter config;
  final TextMatcher listener;

  RemoteClientFactory(IssueEditorView connectionSettings, ComponentContainer context, RemoteSettings transport, ColumnFilter config, TextMatcher listener) {
    this.connectionSettings = connectionSettings;
    this.context = context;
    this.transport = transport;
    this.config = config;
    this.listener = listener;
  }

  public JiraClient createClient() {
    String title = connectionSettings.getTitle();
    try {
      JiraClient client = JiraClient.create(title, connectionSettings.getSummary(), connectionSettings.getDescription(), context, transport, JiraConnector.getUserAgent());
      // Settings are applied only when a client was built; a malformed URL shows a message and
      // yields null.
      if (client != null) {
        client.setContext(config);
        // In this method the option is only ever set to true, never cleared.
        if (connectionSettings.isVisible())
          client.setBooleanOption(true);
        client.setListener(listener);
      }
      return client;
    } catch (MalformedURLException e) {
      connectionSettings.showMessage(true, "Bad URL: " + title, null);
    }
    return null;
  }

  @Override
  public Object create() {
    return createClient();
  }
}
