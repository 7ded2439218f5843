package app.issue;

/**
 * The order of the columns of an ordered result; handed on as given.
 */
public interface ColumnOrder {
}
