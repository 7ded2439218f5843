package app.issue;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.almworks.util.Log;

/**
 * The settings dialog of a new or an existing connection. The tabs edit a copy of the settings,
 * config, which settings shows as a configuration; OK checks every tab, lets them save and hands
 * the settings to the workspace.
 */
public abstract class ConnectionBase {
  protected final String title;
  protected final ComponentContainer pluginContext;
  protected final IssueSource source;
  protected final boolean isEdit;
  protected final LinkSource config;
  protected final ConfigStore settings;
  SettingsTab[] tabs = new SettingsTab[0];
  private JDialog window;

  protected ConnectionBase(String title, ComponentContainer pluginContext, IssueSource source) {
    this.title = title;
    this.pluginContext = pluginContext;
    this.source = source;
    this.isEdit = source != null;
    this.config = isEdit ? ConfigCopies.copy(source.getContext()) : new LinkSource();
    this.settings = new ConfigStore(config);
  }

  protected void registerTabs(SettingsTab[] tabs) {
    this.tabs = tabs;
  }

  public String getName() {
    return config.getString("providerName", title);
  }

  /**
   * The program runs as the Lite edition: no licence is installed to lift its restrictions.
   */
  public boolean isLite() {
    return true;
  }

  /**
   * The Lite edition may connect to any server; its restrictions apply to what it finds there.
   */
  public boolean isUrlAllowed(String url) {
    return true;
  }

  /**
   * Lite restrictions apply to every server unless it is known as open-source or sponsored, and
   * none is known.
   */
  public boolean isLicenseRestricted(String url) {
    return true;
  }

  public void show() {
    window = new JDialog((java.awt.Frame) null, title, JDialog.ModalityType.APPLICATION_MODAL);
    window.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    JTabbedPane pane = new JTabbedPane();
    for (int i = 0; i < tabs.length; i++)
      pane.addTab(tabs[i].getTabName(), tabs[i].getComponent());
    JButton ok = new JButton("OK");
    ok.addActionListener(e -> {
      if (apply())
        close();
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> close());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    JPanel content = new JPanel(new BorderLayout(0, 8));
    content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    content.add(pane, BorderLayout.CENTER);
    content.add(buttons, BorderLayout.SOUTH);
    window.setContentPane(content);
    window.pack();
    window.setLocationRelativeTo(null);
    window.setVisible(true);
  }

  /**
   * Checks the tabs in order and stops at the first problem; otherwise saves them and updates the
   * connection, a new one under a new id.
   */
  boolean apply() {
    for (int i = 0; i < tabs.length; i++) {
      String problem = tabs[i].check();
      if (problem != null) {
        JOptionPane.showMessageDialog(window, problem, title, JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    for (int i = 0; i < tabs.length; i++)
      tabs[i].save();
    String id = isEdit ? source.getId() : UUID.randomUUID().toString();
    WorkspaceService workspace = (WorkspaceService) pluginContext.get(WorkspaceService.ROLE);
    try {
      workspace.getConnectionManager().updateConfiguration(id, config);
      return true;
    } catch (ConfigUpdateException e) {
      Log.warn(e);
      JOptionPane.showMessageDialog(window, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  private void close() {
    releaseDownloader();
    if (window != null)
      window.dispose();
  }

  protected void releaseDownloader() {
  }
}
