package app.issue;

/**
 * Loads the fields of an issue screen into a view.
 */
public interface ScreenLoader extends SubtaskLoader {
}
