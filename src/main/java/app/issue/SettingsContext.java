package app.issue;

/**
 * Where a panel finds the settings of the connection whose data it shows.
 */
interface SettingsContext {
}
