package app.issue;

/**
 * Base of the settings holders of a connection.
 */
public abstract class SettingsBase {
}
