package app.issue;

/**
 * Told when the saved settings of a connection are replaced.
 */
public interface SettingsListener {
  void onChange(Connection connection, ConfigStore old, ConfigStore values);
}
