package app.issue;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The tab with the name under which the connection is shown.
 */
public class AdvancedTabPage extends SettingsTab {
  private final JTextField nameField = new JTextField(30);
  private JPanel panel;

  public AdvancedTabPage(ConnectionBase dialog) {
    super(dialog);
  }

  public String getTabName() {
    return "Advanced";
  }

  public JComponent getComponent() {
    if (panel == null) {
      nameField.setText(dialog.settings.getString("providerName", ""));
      panel = new JPanel(new BorderLayout(8, 0));
      panel.add(new JLabel("Connection name:"), BorderLayout.WEST);
      panel.add(nameField, BorderLayout.CENTER);
    }
    return panel;
  }

  /**
   * An empty name removes it, and the connection is then named by its address.
   */
  public void save() {
    String name = nameField.getText().trim();
    dialog.config.setString("providerName", name.length() == 0 ? null : name);
  }
}
