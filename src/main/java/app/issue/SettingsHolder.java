package app.issue;

/**
 * Declares no members of its own beyond SettingsBase.
 */
public class SettingsHolder extends SettingsBase {
}
