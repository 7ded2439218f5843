package app.issue;

/**
 * An item of the program's model that values are shown for, such as a connection.
 */
public interface ModelItem {
}
