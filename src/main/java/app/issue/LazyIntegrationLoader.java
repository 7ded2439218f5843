/*
 * Keeps connection parameters and creates a client through the owner only when open or create is
 * called, each call going to createClient again. A malformed URL is rethrown as an unchecked
 * Failure.
 */
package app.issue;

import java.net.MalformedURLException;

import org.almworks.util.Failure;

class LazyIntegrationLoader implements ClientFactory {
  final String url;
  final boolean useSsl;
  final String userName;
  final String password;
  final boolean useProxy;
  final JiraConnection owner;

  LazyIntegrationLoader(JiraConnection owner, String url, boolean useSsl, String userName, String password, boolean useProxy) {
    this.owner = owner;
    this.url = url;
    this.useSsl = useSsl;
    this.userName = userName;
    this.password = password;
    this.useProxy = useProxy;
  }

  public JiraClient open() {
    try {
      return owner.createClient(url, useSsl, userName, password, useProxy);
    } catch (MalformedURLException e) {
      throw new Failure(e);
    }
  }

  @Override
  public Object create() {
    return open();
  }
}
