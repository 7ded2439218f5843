package app.issue;

/**
 * A part that follows the field model of a connection, such as its columns and filters.
 */
public interface ModelListener {
}
