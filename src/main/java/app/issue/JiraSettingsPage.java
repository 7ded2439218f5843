/*
 * Connection wizard page for a JIRA server. It normalizes the entered URL, checks it against the
 * connection's rules, shows notices for the Lite edition and writes the settings to the connection
 * config. getServerUrl feeds getWarnings, validate and saveSettings, and returns null for a
 * malformed URL. validate returns Pair.create(null, null) when every check passes.
 */
package app.issue;

import java.net.MalformedURLException;
import java.util.List;

class JiraSettingsPage extends ConnectionWizardPage {
  final JiraConnection2 context;

  JiraSettingsPage(JiraConnection2 context) {
    super(context);
    this.context = context;

    proxyOption = new IgnoreProxyOption(context);
  }

  protected ServerSettingsForm createDefaults() {
    return new ServerSettingsForm();
  }

  protected List createProviders() {
    return ServerUtil.loadHints();
  }

  protected String getProductId() {
    return "jira";
  }

  protected Pair getWarnings() {
    String title = null;
    String html = null;
    final String serverUrl = getServerUrl();
    // Notices appear only in Lite mode for a well-formed, allowed URL: a license-restricted URL
    // gets the restriction notice, and any other URL gets the no-restrictions notice.
    if (context.isLite() && serverUrl != null && context.isUrlAllowed(serverUrl)) {
      if (context.isLicenseRestricted(serverUrl)) {
        title = "JIRA Client Lite restrictions apply.";
        html = "JIRA Client Lite will only work with a JIRA server running on a 10-user or free license from Atlassian.";
      } else {
        title = "This is an open-source or sponsored URL.";
        html = "JIRA Client Lite can be used freely for working with open-source projects or other projects " +
          "sponsored by Example Corp. No restrictions apply to such connections.";
      }
    }
    return Pair.create(title, html);
  }

  protected Pair validate() {
    // Checks run in order and the first failure's message is returned: a malformed URL, then a
    // disallowed URL, then an empty username or password when access is not anonymous.
    final String serverUrl = getServerUrl();
    if (serverUrl == null)
      return Pair.create("Please enter a valid JIRA server URL.", null);
    if (!context.isUrlAllowed(serverUrl))
      return Pair.create("Connection to this URL is not allowed.", null);
    if (!isAnonymous() && (getUsername().isEmpty() || getPassword().isEmpty()))
      return Pair.create("Please enter valid username and password or select Anonymous access.", null);
    return Pair.create(null, null);
  }

  protected void saveSettings() {
    // The URL saved here is the normalized form from getServerUrl, not the raw text entered.
    context.config.setString("baseURL", getServerUrl());
    context.config.setFlag("authenticate", !isAnonymous());
    context.config.setString("username", getUsername());
    // The password is saved through PasswordCodec rather than as a plain config string.
    PasswordCodec.setPassword(context.config, getPassword());
  }

  @Override
  public String getServerUrl() {
    try {
      // A normalization failure maps to null, which validate reports as an invalid URL.
      return SyncUtil.normalizeServerUrl(super.getServerUrl());
    } catch (MalformedURLException e) {
      return null;
    }
  }

  protected SettingsPanel createModel() {
    return createDefaults();
  }
}
