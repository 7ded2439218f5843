package app.issue;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The tab with the server address and the account of a connection, shown by the form that
 * createModel makes. Warnings about the address are shown under the form; a proxy option, when
 * set, is a button there.
 */
public abstract class ConnectionWizardPage extends SettingsTab {
  protected DialogAction proxyOption;
  ServerSettingsForm form;
  private JPanel panel;

  protected ConnectionWizardPage(ConnectionBase dialog) {
    super(dialog);
  }

  protected abstract SettingsPanel createModel();

  /**
   * Addresses offered in the URL field.
   */
  protected abstract List createProviders();

  protected abstract String getProductId();

  /**
   * A title and an HTML text, both null when there is nothing to warn about.
   */
  protected abstract Pair getWarnings();

  /**
   * A message and its details, both null when the values are valid.
   */
  protected abstract Pair validate();

  protected abstract void saveSettings();

  public String getTabName() {
    return "Connection";
  }

  public JComponent getComponent() {
    if (panel == null) {
      form = (ServerSettingsForm) createModel();
      List hints = createProviders();
      if (hints != null)
        for (Object hint : hints)
          form.getUrlField().addItem(hint);
      form.loadSettings(dialog.settings);
      panel = new JPanel(new BorderLayout());
      panel.add(form.getComponent(), BorderLayout.CENTER);
      JLabel warning = new JLabel();
      // the bottom panel's one cell
      form.getBottomPanel().add(warning, "1, 1");
      form.getUrlField().addActionListener(e -> {
        Pair warnings = getWarnings();
        warning.setText(warnings.getSecond() == null ? "" : "<html>" + warnings.getSecond());
        warning.setToolTipText((String) warnings.getFirst());
      });
      if (proxyOption != null) {
        JButton proxy = new JButton("Proxy\u2026");
        proxy.addActionListener(e -> proxyOption.perform(null));
        panel.add(proxy, BorderLayout.SOUTH);
      }
    }
    return panel;
  }

  public String getServerUrl() {
    return getTypedUrl();
  }

  /**
   * The URL field's text, trimmed; empty when none.
   */
  public String getTypedUrl() {
    getComponent();
    Object url = form.getUrlField().getEditor().getItem();
    return url == null ? "" : url.toString().trim();
  }

  public boolean isAnonymous() {
    getComponent();
    return form.getAnonymousBox().isSelected();
  }

  public String getUsername() {
    getComponent();
    return form.getUsernameField().getText();
  }

  public String getPassword() {
    getComponent();
    return new String(form.getPasswordField().getPassword());
  }

  public String check() {
    return (String) validate().getFirst();
  }

  public void save() {
    saveSettings();
  }
}
