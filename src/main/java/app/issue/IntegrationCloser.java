/*
 * Closes each given client in array order. An exception from one client is logged and does not
 * stop the others from being closed.
 */
package app.issue;

import org.almworks.util.Log;

class IntegrationCloser implements Runnable {
  final JiraClient[] integrations;
  final JiraConnection owner;

  IntegrationCloser(JiraConnection owner, JiraClient[] integrations) {
    this.owner = owner;
    this.integrations = integrations;
  }

  @Override
  public void run() {
    for (int i = 0; i < integrations.length; i++) {
      JiraClient integration = integrations[i];
      try {
        integration.close();
      } catch (Exception e) {
        Log.warn("error while closing unneeded integration", e);
      }
    }
  }
}
