package app.issue;

/**
 * Declares no members of its own. It behaves exactly as DefaultFilterSettings.
 */
public class DefaultFieldHandler extends DefaultFilterSettings {
}
