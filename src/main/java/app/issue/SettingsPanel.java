package app.issue;

import javax.swing.JComponent;

/**
 * A form of settings of a connection: it shows the saved values and is edited by the user.
 */
public abstract class SettingsPanel {
  public abstract JComponent getComponent();

  public abstract void loadSettings(ConfigStore settings);
}
