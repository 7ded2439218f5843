package app.issue;

/**
 * Carries the settings that a failure happened with.
 */
public interface SettingsProvider {
  Object getSettings();
}
