package app.issue;

import javax.swing.JComponent;

/**
 * One tab of a connection's settings dialog.
 */
public abstract class SettingsTab {
  protected final ConnectionBase dialog;

  protected SettingsTab(ConnectionBase dialog) {
    this.dialog = dialog;
  }

  public abstract String getTabName();

  public abstract JComponent getComponent();

  /**
   * Null when the tab's values may be saved, else what is wrong with them.
   */
  public String check() {
    return null;
  }

  /**
   * Writes the tab's values into the dialog's settings.
   */
  public void save() {
  }
}
