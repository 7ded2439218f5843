package app.issue;

/**
 * The rows of a table whose column widths are being measured.
 */
public interface RowContext {
}
