/*
 * Backs the new-connection and edit-connection dialog. It registers five settings tabs in order,
 * keeps a snapshot of the stored settings when editing, and owns a ConnectionOwner built with a
 * QueryRunner factory. The IssueEditorView accessors read the tabs and settings so a client
 * builder can get the URL, credentials and flags. The change checks compare the current settings
 * with the snapshot.
 */
package app.issue;

import org.almworks.util.Util;

public class JiraConnection2 extends ConnectionBase implements IssueEditorView {

  /**
   * Initialized after the superclass constructor, so isEdit and source are already set; it is null
   * for a new connection, which is why both change checks return false first.
   */
  private final ConnectionConfig originalSettings = snapshotSettings();

  final ConnectionOwner syncer;

  private final JiraSettingsPage basicSettings = new JiraSettingsPage(this);
  private final ReloadTask proxySettings = new ReloadTask(this);
  final NewConnectionStep loginSettings = new NewConnectionStep(this);
  private final TitledListSource detailsTab;
  private final AdvancedTabPage advancedTab;

  public static JiraConnection2 createNew(ComponentContainer context, JiraConnector connector) {
    return new JiraConnection2("New JIRA Connection", context, connector, null);
  }

  public static JiraConnection2 createForEdit(ComponentContainer pluginContext, IssueSource source) {
    return new JiraConnection2("Edit JIRA Connection", pluginContext, source.getConnector(), source);
  }

  private JiraConnection2(String title, ComponentContainer pluginContext, JiraConnector connector, IssueSource source) {
    super(title, pluginContext, source);
    loginSettings.selectMatchingProjects(connector.getMaxIssuesPerCall());
    detailsTab = new TitledListSource(this);
    advancedTab = new AdvancedTabPage(this);
    registerTabs(new SettingsTab[] {basicSettings, proxySettings, loginSettings, detailsTab, advancedTab});
    // Created after the tabs are registered; releaseDownloader stops it.
    syncer = createDownloader();
  }

  private ConnectionConfig snapshotSettings() {
    if (isEdit)
      return new ConnectionConfig(source.getContext());
    else
      return null;
  }

  private ConnectionOwner createDownloader() {
    ClientFactory factory = createClientFactory();
    return new ConnectionOwner(this, factory, pluginContext, ((IssueSource) source));
  }

  private ClientFactory createClientFactory() {
    ColumnFilter config = (ColumnFilter) pluginContext.get(ColumnFilter.class);
    return new QueryRunner(this, config);
  }

  protected void releaseDownloader() {
    syncer.stop();
  }


  /**
   * RemoteClientFactory, an IssueEditorView reader, takes getTitle as the server URL, getSummary
   * and getDescription as the user name and password, and isVisible as a boolean client option.
   */
  @Override
  public String getTitle() {
    return basicSettings.getTypedUrl();
  }

  @Override
  public boolean isVisible() {
    return settings.getBoolean("ignoreProxy", false);
  }

  @Override
  public boolean isEditable() {
    return basicSettings.isAnonymous();
  }

  @Override
  public String getSummary() {
    return basicSettings.getUsername();
  }

  @Override
  public String getDescription() {
    return basicSettings.getPassword();
  }

  @Override
  public void refresh() {
    proxySettings.reload();
  }

  @Override
  public void setEnabled(boolean enabled) {
    proxySettings.setEnabled(enabled);
    // A test has ended: the projects tab shows what it found.
    if (!enabled)
      loginSettings.onCommand("wizard.newConnection.test");
  }

  @Override
  public void showMessage(boolean valid, String message, String details) {
    proxySettings.showMessage(valid, message, details);
  }

  @Override
  public void clear() {
    proxySettings.clear();
  }

  @Override
  public void setVisible(boolean visible) {
    loginSettings.setVisible(visible);
  }

  @Override
  public boolean isDirty() {
    return loginSettings.isValid();
  }

  @Override
  public String getValue() {
    return settings.getString("id", null);
  }

  protected boolean hasSettingsChange() {
    if(!isEdit) {
      return false;
    }
    ConnectionConfig currentSettings = new ConnectionConfig(settings);
    // True when the enabled flag changed, or when it stays enabled and the host or port changed;
    // host or port edits made while disabled count as no change. E.g. enabled with port 8080
    // changed to 8081 gives true.
    if(originalSettings.isEnabled() != currentSettings.isEnabled()) {
      return true;
    }
    if(originalSettings.isEnabled()) {
      if(!Util.equals(originalSettings.getHost(), currentSettings.getHost())
          || !Util.equals(originalSettings.getPort(), currentSettings.getPort())) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  protected boolean hasCredentialChange() {
    if(!isEdit) {
      return false;
    }
    ConnectionConfig currentSettings = new ConnectionConfig(settings);
    // Compares only the host of the snapshot with the current settings.
    return !Util.equals(originalSettings.getHost(), currentSettings.getHost());

  }
}
